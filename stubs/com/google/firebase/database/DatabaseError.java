/*
 * Stand-in for the Firebase Realtime Database error, written for this project (not the vendor's
 * code). The in-memory database never fails, so nothing creates one yet.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
