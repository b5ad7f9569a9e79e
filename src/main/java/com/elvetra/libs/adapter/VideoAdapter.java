/*
 * Lists VideoEntry rows in a list view, filling a recycled or newly inflated row with index, name,
 * size, optional description, thumbnail and an action icon. The action icon follows whether the
 * video file exists. Tapping it either asks to delete the file through DeleteFileListener and
 * DismissListener, or starts VideoPlayActivity for that entry. After a delete, that listener's
 * notifyDataSetChanged reruns getView, which swaps the icon back to download.
 */
package com.elvetra.libs.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.AppUtils;
import com.elvetra.libs.entry.VideoEntry;
import com.elvetra.libs.video.VideoPlayActivity;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<VideoEntry> videos;
    /**
     * Static, so one inflater is shared by all instances and replaced by each new adapter's
     * constructor.
     */
    private static LayoutInflater inflater = null;


    public VideoAdapter(Activity activity, ArrayList<VideoEntry> videoEntries) {
        this.activity = activity;
        videos = videoEntries;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (videos == null) {
            return 0;
        } else {
            return videos.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the VideoEntry.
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
        final VideoEntry videoEntry = videos.get(position);
        if (convertView == null)
            row = inflater.inflate(R.layout.video_list_item, null);
        TextView name = row.findViewById(R.id.name); // title
        TextView size = row.findViewById(R.id.txt_size);
        TextView description = row.findViewById(R.id.des);

        TextView counter = row.findViewById(R.id.txt_no);
        ImageView imgThumbnail = row.findViewById(R.id.img);
        // One-based counter: position 0 shows "1".
        counter.setText("" + (position + 1));

        final ImageView icon = row.findViewById(R.id.img_download);
        // The tag carries the entry into the click handler, so a recycled row's listener acts on
        // the entry it was last bound to.
        icon.setTag(videoEntry);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEntry entry = (VideoEntry) v.getTag();
                if (entry != null) {
                    // Existence is checked again at click time, so the action follows the file's
                    // current state rather than the icon drawn earlier.
                    if(entry.isFileExist()){
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(R.string.delete_file_ask);
                        builder.setPositiveButton(android.R.string.ok,
                                new DeleteFileListener(VideoAdapter.this, entry));
                        builder.setNegativeButton(android.R.string.cancel,
                                new DismissListener(VideoAdapter.this));
                        builder.show();
                    }else{
                        VideoPlayActivity.start(activity,entry);
                    }

                }

            }
        });

        name.setText(videoEntry.getName());
        size.setText(videoEntry.getSize_file_string());
        if (videoEntry.getDescription() != null && !videoEntry.getDescription().equals("")) {
            description.setText(videoEntry.getDescription());
            description.setVisibility(View.VISIBLE);

        } else {
            description.setVisibility(View.GONE);
        }

        // A thumbnail appears only when the icon path is longer than one character, and getIcon
        // must not be null; the path is appended to a fixed host prefix.
        if (videoEntry.getIcon().length() > 1) {
            String iconUrl = "http://download.example" + videoEntry.getIcon();
            imgThumbnail.setVisibility(View.VISIBLE);
            AppUtils.loadImage(activity, iconUrl, imgThumbnail, null);
        } else {
            imgThumbnail.setVisibility(View.GONE);
        }
        if (videoEntry.isFileExist()) {
            icon.setImageResource(R.drawable.delete);
        } else {
            icon.setImageResource(R.drawable.download);
        }
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        if (getCount() == 0) return false;
        return super.isEnabled(position);
    }
}
