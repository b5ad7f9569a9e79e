/*
 * Stand-in for Play services' Task (not served), always complete: getResult(Class) throws the failure if it
 * is of that class.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    final T result;
    final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception != null && type.isInstance(exception)) {
            throw type.cast(exception);
        }
        if (exception != null) {
            // Play services wraps other failures in RuntimeExecutionException, not
            // IllegalStateException.
            throw new IllegalStateException(exception);
        }
        return result;
    }
}
