// Stand-in for Firebase Auth: the failure for an email with no account.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidUserException extends FirebaseException {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
