// Stand-in for Firebase Auth: the failure to send an email (the app catches it; this stand-in sends none).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthEmailException extends FirebaseException {

    public FirebaseAuthEmailException(String message) {
        super(message);
    }
}
