/*
 * Holds the notification endpoint address as a static string constant.
 */
package com.dorvovik.dorvovik.data;

public class UrlConstants {
    public static final String NOTIFICATION_URL="https://www.talkapp.example/api/v1/notification/get";

}
