/*
 * A handler callback that plays the current word once its sound has loaded, but only in mode 1 and
 * only while the screen is not finishing.
 */
package com.elvetra.libs.practice;

import android.os.Handler;
import android.os.Message;

/**
 * Hears that the current word's sound is loaded; in the listening mode (1) the word is then
 * played, since the question is the sound.
 */
class SoundLoadedCallback implements Handler.Callback {
    final GamePracticeActivity activity;

    SoundLoadedCallback(GamePracticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message message) {
        // In any other mode, loading the sound sets off nothing here.
        if (!activity.isFinishing() && activity.mode == 1) GamePracticeActivity.playSound(activity);
        // Returning false lets the Handler also pass the message on to its own handleMessage.
        return false;
    }
}
