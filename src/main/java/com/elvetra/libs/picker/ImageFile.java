/*
 * Holds the fixed path of a picked image's local copy.
 */
package com.elvetra.libs.picker;

/**
 * A picked image, copied to a local file.
 */
public class ImageFile {
    private final String path;

    public ImageFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
