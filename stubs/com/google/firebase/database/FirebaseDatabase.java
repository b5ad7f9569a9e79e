/*
 * getReference checks no path characters, unlike Firebase, which rejects '.', '#', '$', '[' and
 * ']'.
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the Firebase realtime database (FirebaseDatabase) that the remote error log writes to:
 * an in-memory tree of values, kept for the life of the process.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final Map<String, Object> root = new LinkedHashMap<String, Object>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
