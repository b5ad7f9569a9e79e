/*
 * Stand-in for the Facebook SDK's CallbackManager (not served).
 */
package com.facebook;

/**
 * Declares neither onActivityResult nor Factory, unlike the SDK's interface.
 */
public interface CallbackManager {
}
