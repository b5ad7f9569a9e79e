/*
 * Plays a practice word's audio from the app's cache. The sound file is looked up by the entry's
 * mp3 name under the data/<category id> cache folder and handed to the shared media player.
 */
package com.elvetra.bibo.entry;

import android.content.Context;

import com.elvetra.libs.common.MediaPlayerManager;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry.WordEntryPractice;

import java.io.File;

public class WordEntryPracticePlay extends WordEntryPractice {

    public WordEntryPracticePlay(int id, String name, String mean, String mp3, String category, boolean status, int progress) {
        super(id, name, mean, mp3, category, status, progress);
    }
    public WordEntryPracticePlay() {
        super();
    }

    @Override
    public boolean playSoundOnly(Context context) {
        // Returns false without playing when there is no context or the cached file is missing;
        // otherwise the player's own result is returned.
        if(context == null)
            return false;

        File wordPlay = StorageUtil.findCacheFile(context, new StringBuilder("data").append(File.separator).append(getCate_id()).toString(), getMp3());
        if(wordPlay == null)
            return false;

        return MediaPlayerManager.play(context, wordPlay.getAbsolutePath());
    }
}
