// Stand-in for Firebase Authentication's credential type (com.google.firebase.auth.AuthCredential), written
// for this project; it is not the library's code.
package com.google.firebase.auth;

public abstract class AuthCredential {

    /** The provider id, e.g. "google.com". */
    public abstract String getProvider();

    public abstract String getSignInMethod();
}
