// Stand-in for the WebEngage analytics SDK's user handle (com.webengage.sdk.android.User), written for this
// project; it is not the library's code. Nothing is sent: login/logout only set and clear the user id.
package com.webengage.sdk.android;

public class User {

    private String userId;

    User() {
    }

    public synchronized void login(String cuid) {
        this.userId = cuid;
    }

    public synchronized void logout() {
        this.userId = null;
    }
}
