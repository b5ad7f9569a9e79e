/*
 * Starts a media player as soon as it is prepared, ignoring any exception that start throws.
 */
package com.dordalia;

import android.media.MediaPlayer;

class PlayOnPreparedListener implements MediaPlayer.OnPreparedListener {
    PlayOnPreparedListener(ActivityPro p) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mp.start();
        } catch (Exception ignored) {

        }
    }
}
