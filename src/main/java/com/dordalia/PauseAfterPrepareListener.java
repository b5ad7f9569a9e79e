/*
 * Once the conversation's media player is prepared, starts and at once pauses it so it sits ready,
 * then sets the conversation's mediaPrepared flag.
 */
package com.dordalia;

import android.media.MediaPlayer;

class PauseAfterPrepareListener implements MediaPlayer.OnPreparedListener {
    final ActivityProConversation conversation;

    PauseAfterPrepareListener(ActivityProConversation a) {
        conversation = a;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        conversation.mediaPlayer.start();
        conversation.mediaPlayer.pause();
        conversation.mediaPrepared = true;
    }
}
