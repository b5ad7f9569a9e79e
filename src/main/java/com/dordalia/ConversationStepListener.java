/*
 * Completion callback for one conversation step. It ignores the call once the conversation's
 * generation has moved on since it was created, then plays the next line while the shared state is
 * 1 and otherwise stops recording.
 */
package com.dordalia;

class ConversationStepListener implements Callback {
    final ActivityProConversation conversation;
    int token;

    ConversationStepListener(ActivityProConversation activity) {
        conversation = activity;
        token = activity.generation;
    }

    @Override
    public void onDone() {
        if (token != conversation.generation) return;
        if (BaseActivityPro.state == 1) {
            ActivityProConversation.startPlayback(conversation, conversation.currentIndex + 1);
        } else {
            conversation.stopRecording();
        }
    }
}
