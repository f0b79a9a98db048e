/*
 * Stand-in for the Firebase Realtime Database reference, written for this project (not the
 * vendor's code). Writes go to the in-memory tree of FirebaseDatabase and complete at once, or on
 * goOnline while the database is offline.
 */
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String path) {
        String child = FirebaseDatabase.normalize(path);
        return new DatabaseReference(database, this.path.isEmpty() ? child : this.path + "/" + child);
    }

    public DatabaseReference push() {
        return child(database.newKey());
    }

    /**
     * Last path segment, or null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Stores the value, then calls the listener (if any) with no error and this reference, once
     * the database confirms the write.
     */
    public void setValue(Object value, CompletionListener listener) {
        database.store(path, value);
        if (listener != null) {
            database.confirm(() -> listener.onComplete(null, this));
        }
    }

    @Override
    public String toString() {
        return "/" + path;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
