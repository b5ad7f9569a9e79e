/*
 * Callbacks a speak row calls on its host context to start or stop recording and to play audio.
 */
package com.dordalia;

import android.os.Handler;

import com.elvetra.libs.entry.EntryProWord;

public interface SpeakItemListener {

    void stopRecording();

    public boolean startRecognition(EntryProWord word);

    public void playWordAudio(EntryProWord word);

    public void playPronunciation(int position, Handler handler);

    public void playAtPosition(int position);
}
