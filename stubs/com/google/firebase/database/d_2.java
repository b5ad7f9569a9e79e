package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for a Firebase DatabaseReference: a path into the in-memory tree of {@link g}. */
public class d_2 {
    private final g database;
    private final String path;

    d_2(g database, String path) {
        this.database = database;
        this.path = path;
    }

    /** child(name) */
    public d_2 a(String child) {
        return new d_2(database, path + "/" + child);
    }

    /** setValue(value, listener): stores the value at this path, then reports completion. */
    public void c(Object value, a_2 listener) {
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
            listener.a(null, this);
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

    /** DatabaseReference.CompletionListener */
    public interface a_2 {
        void a(b_2 error, d_2 ref);
    }
}
