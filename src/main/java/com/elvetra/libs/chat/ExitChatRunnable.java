/*
 * Puts the chat into its exited state, with the room left, the exit notice in the footer and send
 * and record disabled, then shows the exit message through StorageUtil.
 */
package com.elvetra.libs.chat;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.StorageUtil;

class ExitChatRunnable implements Runnable {

	final RoomChatActivity activity;

	ExitChatRunnable(RoomChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Skipped once the activity is finishing, so no views are changed and no message is shown
		// during teardown.
		if (activity.isFinishing()) return;
		activity.joinedRoom = false;
		activity.footerText.setText(R.string.chat_exit);
		activity.footerText.setVisibility(View.VISIBLE);
		activity.sendButton.setEnabled(false);
		activity.recordButton.setEnabled(false);

		// The callback handles nothing and returns false.
		Handler customAction = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		});

		StorageUtil.showMessageWithHandler(R.string.chat_exit, activity, customAction);
	}
}
