/*
 * Values live in the process's memory tree, not on a server: setValue stores the object as given
 * and calls the listener before returning, and getValue, which Firebase's reference lacks, reads
 * it back.
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for a Firebase DatabaseReference: a path into the in-memory tree of {@link FirebaseDatabase}. */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path + "/" + child);
    }

    /** Stores the value at this path, then reports completion. */
    public void setValue(Object value, CompletionListener listener) {
        synchronized (database.root) {
            Map<String, Object> node = database.root;
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(keys[i], child);
                }
                node = (Map<String, Object>) child;
            }
            node.put(keys[keys.length - 1], value);
        }
        if (listener != null)
            listener.onComplete(null, this);
    }

    /** The value stored at this path (a Map for an inner node), or null. Read side of the log. */
    public Object getValue() {
        synchronized (database.root) {
            Object node = database.root;
            for (String key : path.split("/")) {
                if (!(node instanceof Map))
                    return null;
                node = ((Map<?, ?>) node).get(key);
            }
            return node;
        }
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
