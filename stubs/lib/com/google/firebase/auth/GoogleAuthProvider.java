// Stand-in for Firebase Authentication's Google provider (com.google.firebase.auth.GoogleAuthProvider),
// written for this project; it is not the library's code. It only wraps the tokens in a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";
    public static final String GOOGLE_SIGN_IN_METHOD = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new GoogleAuthCredential(idToken, accessToken);
    }
}
