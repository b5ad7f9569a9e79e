/*
 * Receives AudioTrack marker and periodic position callbacks but ignores both; the constructor
 * does not keep the controller it is given.
 */
package com.dordalia;

import android.media.AudioTrack;

class PositionListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    PositionListener(PlaybackController controller) {
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {

    }
}
