/*
 * Stand-in for Play services' Task (not served), always complete: k() is getResult(Class), throwing the
 * failure if it is of that class.
 */
package com.google.android.gms.tasks;

public class f<T> {
    final T result;
    final Exception exception;

    f(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T k(Class<X> type) throws X {
        if (exception != null && type.isInstance(exception)) {
            throw type.cast(exception);
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
