/*
 * Stand-in for the Firebase Realtime Database client: the error of a cancelled listener, which the
 * in-memory stand-in never reports.
 */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
