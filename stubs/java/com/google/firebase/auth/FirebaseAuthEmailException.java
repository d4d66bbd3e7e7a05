// Stand-in for Firebase Auth: the failure for a malformed email address.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthEmailException extends FirebaseException {

    public FirebaseAuthEmailException(String message) {
        super(message);
    }
}
