package com.dordalia;

import com.elvetra.libs.entry.EntryProWord;

class WordPlayTask implements Runnable {
    final ActivityProConversation conversation;
    final EntryProWord word;
    final Callback callback;
    int token;

    WordPlayTask(ActivityProConversation a, EntryProWord w, Callback cb) {
        conversation = a;
        word = w;
        callback = cb;
        // Does nothing if generation changes before it runs.
        token = a.generation;
    }

    @Override
    public void run() {
        if (token != conversation.generation) return;
        // Character-1 words start recognition only when a callback is given; all other cases play
        // the word.
        if (word.getCharacter() == 1 && callback != null) {
            word.setRecording(true);
            conversation.adapter.notifyDataSetChanged();
            conversation.startRecognition(word);
        } else {
            conversation.playWord(word, callback);
        }
    }
}
