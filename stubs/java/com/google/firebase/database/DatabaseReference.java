/*
 * Stand-in for the Firebase Realtime Database client: a place in the in-memory tree of
 * FirebaseDatabase.
 */
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = FirebaseDatabase.segments(path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, String.join("/", this.path) + "/" + path);
    }

    /**
     * A child under a new unique key; keys sort in order of creation.
     */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /**
     * Stores a value, a map or a bean's getter values; null removes the node.
     */
    public void setValue(Object value) {
        database.set(path, value);
    }

    /**
     * Reports the node's data now and again on every change under it.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(path, listener);
        return listener;
    }

    /**
     * Reports each existing child as added, then every child added, changed or removed.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
        return listener;
    }

    /**
     * Reports nothing more to the listener.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(listener);
    }
}
