/*
 * Holds a public one-element int array whose value is fixed at compile time.
 */
package com.elvetra.bibo;

public final class ResourceIds {
    public final static int[] ids = new int[]{
            2130903341
    };
}
