/*
 * Shows VideoCategoryEntry rows in a list view, reusing the video row layout to fill in name,
 * index, video count and optional description. It hides the download icon and thumbnail that this
 * layout carries. The category list is held by reference, and a null list counts as empty.
 */
package com.elvetra.libs.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.entry.VideoCategoryEntry;

import java.util.ArrayList;

public class VideoCategoryAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<VideoCategoryEntry> videoCategories;
    /**
     * Static and shared across instances; each constructor replaces it.
     */
    private static LayoutInflater inflater = null;


    public VideoCategoryAdapter(Activity activity, ArrayList<VideoCategoryEntry> videoEntries) {
        this.activity = activity;
        this.videoCategories = videoEntries;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (videoCategories == null) {
            return 0;
        } else {
            return videoCategories.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the category entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        VideoCategoryEntry videoCategoryEntry = videoCategories.get(position);
        // Recycled rows skip inflation; every field is set below so no stale text carries over.
        if (convertView == null)
            row = inflater.inflate(R.layout.video_list_item, null);
        TextView name = row.findViewById(R.id.name); // title
        TextView size = row.findViewById(R.id.txt_size);
        TextView description = row.findViewById(R.id.des);

        TextView counter = row.findViewById(R.id.txt_no);
        counter.setText("" + (position + 1));

        name.setText(videoCategoryEntry.getName());
        // The size slot shows the count with a fixed suffix, so a count of 12 becomes "12 Videos".
        size.setText(videoCategoryEntry.getTotal_video() + " Videos");
        if (videoCategoryEntry.getDescription() != null && !videoCategoryEntry.getDescription().equals("")) {
            description.setText(videoCategoryEntry.getDescription());
            description.setVisibility(View.VISIBLE);

        } else {
            description.setVisibility(View.GONE);
        }

        ImageView icon = row.findViewById(R.id.img_download);
        // Hidden on every call because categories have no download action.
        icon.setVisibility(View.GONE);

        ImageView thumbnail = row.findViewById(R.id.img);
        thumbnail.setVisibility(View.GONE);
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // An empty list disables every row; otherwise default enabling applies.
        if (getCount() == 0) return false;
        return super.isEnabled(position);
    }
}
