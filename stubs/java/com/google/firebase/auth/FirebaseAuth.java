/*
 * Stand-in for Firebase Auth, which no registry here serves: a plain sign-in stand-in. Signing in
 * succeeds and makes that user the current one; there are no accounts or keys behind it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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

    /**
     * The signed-in user, or null before any sign-in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * A finished task whose listeners run later on the main thread, as the real client's do.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult() {
        });
    }
}
