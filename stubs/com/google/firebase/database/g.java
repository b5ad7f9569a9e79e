package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the Firebase realtime database (FirebaseDatabase) that the remote error log writes to:
 * an in-memory tree of values, kept for the life of the process.
 */
public class g {
    private static g instance;
    final Map<String, Object> root = new LinkedHashMap<String, Object>();

    /** getInstance() */
    public static synchronized g a() {
        if (instance == null)
            instance = new g();
        return instance;
    }

    /** getReference(path) */
    public d_2 b(String path) {
        return new d_2(this, path);
    }
}
