package com.elvetra.bibo.contract;

/**
 * Marker interface without members.
 */
public interface Marker {
}
