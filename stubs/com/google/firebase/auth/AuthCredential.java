// Stand-in for Firebase Auth's AuthCredential: the token that names the user to sign in.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
