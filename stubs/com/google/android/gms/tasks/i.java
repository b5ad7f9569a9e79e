/*
 * Stand-in for Play services' Tasks (not served): d() is forResult, c() forException.
 */
package com.google.android.gms.tasks;

public class i {
    public static <T> f<T> d(T result) {
        return new f<T>(result, null);
    }

    public static <T> f<T> c(Exception exception) {
        return new f<T>(null, exception);
    }
}
