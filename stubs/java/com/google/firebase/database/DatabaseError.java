// Stand-in for Firebase Realtime Database: the error a read or write reports (the in-process tree raises none).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
