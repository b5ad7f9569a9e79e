/*
 * Runs in the background to read all saved histories into HistoryActivity.histories, then signals
 * the activity's handler so HistoryLoadedCallback can show them.
 */
package com.elvetra.libs.chat;

import com.elvetra.libs.database.ChatHistorySaver;

class HistoryLoadRunnable implements Runnable {
	
	final HistoryActivity activity;

	HistoryLoadRunnable(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ChatHistorySaver saver = new ChatHistorySaver(activity);
		activity.histories = saver.getHistories();
		activity.handler.sendEmptyMessage(0);
	}

}
