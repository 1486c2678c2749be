// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth), written for this project; it
// is not the library's code. There is no sign-in server here: nobody is signed in until a sign-in through
// this stand-in makes a user from the credential it is given; signOut forgets that user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The user signed in through this stand-in, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Makes the signed-in user from the credential (see FirebaseUser.fromCredential) and returns a task that
     * has already succeeded with it. A credential without any token gives a failed task and changes nothing.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = credential == null ? null : FirebaseUser.fromCredential(credential);
        if (user == null) {
            return Tasks.forException(new FirebaseException("The supplied auth credential has no token"));
        }
        synchronized (this) {
            currentUser = user;
        }
        final FirebaseUser signedIn = user;
        final AuthCredential used = credential;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return signedIn;
            }

            @Override
            public AuthCredential getCredential() {
                return used;
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
