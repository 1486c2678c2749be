// Stand-in for Firebase Authentication's sign-in result (com.google.firebase.auth.AuthResult), written for
// this project; it is not the library's code.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();

    AuthCredential getCredential();
}
