// Stand-in for Firebase Auth: keeps the user signed in with a credential for the life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (credential.idToken == null || credential.idToken.isEmpty()) {
            source.setException(new IllegalArgumentException("The credential has no ID token"));
        } else {
            // The uid here is the ID token itself, unlike Firebase Auth, which gives the user its
            // own id.
            currentUser = new FirebaseUser(credential.idToken);
            source.setResult(new AuthResult());
        }
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
