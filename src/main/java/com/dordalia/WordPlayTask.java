/*
 * Deferred step of a conversation that does nothing if the conversation's generation changed since
 * it was created. A word with character 1 and a non-null callback is marked recording and handed
 * to speech recognition after the list refreshes, and the callback itself is not used on that
 * path. Any other word is played with the callback.
 */
package com.dordalia;

import com.elvetra.libs.entry.EntryProWord;

class WordPlayTask implements Runnable {
    final ActivityProConversation conversation;
    final EntryProWord word;
    final Callback callback;
    int token;

    WordPlayTask(ActivityProConversation activity, EntryProWord word, Callback callback) {
        conversation = activity;
        this.word = word;
        this.callback = callback;
        token = activity.generation;
    }

    @Override
    public void run() {
        if (token != conversation.generation) return;
        if (word.getCharacter() == 1 && callback != null) {
            word.setRecording(true);
            conversation.adapter.notifyDataSetChanged();
            conversation.startRecognition(word);
        } else {
            conversation.playWord(word, callback);
        }
    }
}
