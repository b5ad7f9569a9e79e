/*
 * Reads a video from one JSON object and keeps the local path its file is saved at. Missing keys
 * read as empty strings or 0. The path stays null until setFile_path is called, and both file
 * methods treat null as no file.
 */
package com.elvetra.libs.entry;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

/** A video as the video service lists it, with the local file it is saved to. */
public class VideoEntry implements Serializable {
    private String id;
    private String category_id;
    private String name;
    private String description;
    private String icon;
    private long size_file;
    private String file_path;

    public VideoEntry(JSONObject json) {
        id = json.optString("id");
        category_id = json.optString("category_id");
        name = json.optString("name");
        description = json.optString("description");
        icon = json.optString("icon");
        size_file = json.optLong("size_file");
        url = json.optString("url");
    }

    public String getId() { return id; }
    public String getCategory_id() { return category_id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getIcon() { return icon; }
    public void setFile_path(String file_path) { this.file_path = file_path; }

    public String getSize_file_string() {
        // Divides the byte count by 1024×1024 and keeps one decimal, with Locale.US so the decimal
        // mark is a dot: 5242880 bytes gives "5.0 MB", and 0 gives "0.0 MB".
        return String.format(Locale.US, "%.1f MB", size_file / (1024.0 * 1024.0));
    }

    /**
     * True only when a path has been set and a file is there now; a path to a file that has since
     * been removed gives false.
     */
    public boolean isFileExist() {
        return file_path != null && new File(file_path).exists();
    }

    public void deleteFile() {
        if (file_path != null)
            new File(file_path).delete();
    }

    private String url;

    public String getFile_path() { return file_path; }
    /** Where the video file is served (JSON key "url"). */
    public String getUrl() { return url; }
}
