package com.google.firebase.database;

/** Stands in for a Firebase DatabaseError; the in-memory log never fails, so none is made. */
public class DatabaseError {
}
