/*
 * Runs on the main thread after HistoryLoadRunnable finishes, and does nothing if the activity is
 * finishing. It shows the remove toggle when at least one history exists and installs a
 * HistoryAdapter over the loaded list. Tapping a row opens HistoryDetailActivity, with the row's
 * conversation id as the "id" extra.
 */
package com.elvetra.libs.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class HistoryLoadedCallback implements Handler.Callback {
	
	final HistoryActivity activity;

	HistoryLoadedCallback(HistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (activity.isFinishing())return false;
		if (activity.histories != null && activity.histories.size() > 0) {
			activity.removeButton.setVisibility(View.VISIBLE);
		}
		activity.historyAdapter = new HistoryAdapter(activity, activity.histories);
		activity.historyList.setAdapter(activity.historyAdapter);
		activity.historyList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				HistoryAdapter adapter = (HistoryAdapter) activity.historyList.getAdapter();
				ChatHistoryItem item = adapter.getItem(position);

				Intent intent = new Intent(activity, HistoryDetailActivity.class);
				intent.putExtra("id", item.getId());
				activity.startActivity(intent);
			}
		});
		activity.progressBar.setVisibility(View.GONE);
		// Returning false lets the Handler also run its own handleMessage, which is empty for a
		// plain Handler.
		return false;
	}

}
