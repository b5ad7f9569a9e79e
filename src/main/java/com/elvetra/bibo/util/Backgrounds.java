package com.elvetra.bibo.util;

/**
 * Helper class that holds the names of the background image files
 */
public class Backgrounds {
    /**
     * Bare file names with no directory part; five entries, indexed from 0.
     */
    public static final String [] backgroundNames = {"24_bg.jpg", "35_bg.jpg","40_bg.jpg","42_bg.jpg","49_bg.jpg"};
}
