// Stand-in for the WebEngage analytics SDK's entry point (com.webengage.sdk.android.WebEngage), written for
// this project; it is not the library's code. No analytics are sent anywhere: it only keeps which user is
// logged in to it.
package com.webengage.sdk.android;

public class WebEngage {

    private static final WebEngage INSTANCE = new WebEngage();

    private final User user = new User();

    private WebEngage() {
    }

    public static WebEngage get() {
        return INSTANCE;
    }

    public User user() {
        return user;
    }
}
