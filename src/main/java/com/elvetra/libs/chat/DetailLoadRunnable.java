/*
 * Runs in the background to load the messages for the activity's conversationId into its messages
 * field, then signals the activity's handler to show them.
 */
package com.elvetra.libs.chat;

import com.elvetra.libs.database.ChatHistorySaver;

class DetailLoadRunnable implements Runnable {
	
	final HistoryDetailActivity activity;

	DetailLoadRunnable(HistoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ChatHistorySaver saver = new ChatHistorySaver(activity);
		activity.messages = saver.getMessages(activity.conversationId);
		activity.handler.sendEmptyMessage(0);
	}

}
