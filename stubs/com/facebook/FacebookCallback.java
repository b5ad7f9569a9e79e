/*
 * Stand-in for the Facebook SDK's FacebookCallback (not served).
 */
package com.facebook;

/**
 * Not generic, unlike the SDK's FacebookCallback<RESULT>: onSuccess takes Object.
 */
public interface FacebookCallback {
    void onSuccess(Object result);

    void onCancel();

    void onError(FacebookException error);
}
