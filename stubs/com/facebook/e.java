/*
 * Stand-in for the Facebook SDK's FacebookCallback (not served): a onSuccess, b onCancel, c onError.
 */
package com.facebook;

public interface e {
    void a(Object result);

    void b();

    void c(FacebookException error);
}
