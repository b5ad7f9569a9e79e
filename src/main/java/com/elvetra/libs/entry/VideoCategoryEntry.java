/*
 * Reads a video category out of one JSON object. The opt getters never throw: a missing key gives
 * an empty string, or 0 for total_video, so a sparse object still yields an entry.
 */
package com.elvetra.libs.entry;

import org.json.JSONObject;

/** A video category as the video service lists it. */
public class VideoCategoryEntry {
    private String id;
    private String name;
    private String description;
    private int total_video;

    public VideoCategoryEntry(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        description = json.optString("description");
        total_video = json.optInt("total_video");
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getTotal_video() { return total_video; }
}
