/*
 * Runnable that appends one chat message to RoomChatActivity's messages list and refreshes its
 * adapter, so it has to run on the UI thread. For messages where mine is false, it also plays the
 * default notification sound.
 */
package com.elvetra.libs.chat;

import android.media.RingtoneManager;
import android.net.Uri;

class MessageArrivedRunnable implements Runnable {
    final RoomChatActivity activity;
    final ChatMessage message;

    MessageArrivedRunnable(RoomChatActivity roomChatActivity, ChatMessage message) {
        activity = roomChatActivity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.messages.add(message);
        activity.messageAdapter.notifyDataSetChanged();
        if (!message.mine) {
            // Play the default notification sound for incoming messages
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Any failure while getting or playing the ringtone is ignored, so the message
                // still shows even if no sound plays.
                RingtoneManager.getRingtone(activity.getApplicationContext(), notification).play();
            } catch (Exception e) {
            }
        }

    }
}
