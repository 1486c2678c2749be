/*
 * Holds a single key string for a mobile number.
 */
package com.dorvovik.dorvovik.data;

public class KeyConstants {
    public static final String MOBILE_NO = "mobile_no";
}
