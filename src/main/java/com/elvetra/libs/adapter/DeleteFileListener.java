package com.elvetra.libs.adapter;

import android.content.DialogInterface;

import com.elvetra.libs.entry.VideoEntry;

/**
 * Positive-button handler: deletes the entry's file, refreshes the list, then closes the dialog.
 */
class DeleteFileListener implements DialogInterface.OnClickListener {
    final VideoAdapter videoAdapter;
    final VideoEntry entry;

    DeleteFileListener(VideoAdapter videoAdapter, VideoEntry entry) {
        this.videoAdapter = videoAdapter;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        entry.deleteFile();
        videoAdapter.notifyDataSetChanged();

        dialog.dismiss();
    }
}
