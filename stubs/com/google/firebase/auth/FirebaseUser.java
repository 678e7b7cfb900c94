// Stand-in for Firebase Auth's FirebaseUser: the signed-in user, identified by its credential's token.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
