/*
 * Restores the chat input on resume: it marks the room joined, hides the footer and re-enables
 * recording.
 */
package com.elvetra.libs.chat;

import android.view.View;

class EnableSendOnResume implements Runnable {

	final RoomChatActivity activity;

	EnableSendOnResume(RoomChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.joinedRoom = true;
		activity.footerText.setVisibility(View.GONE);
		// joinedRoom was just set true, so this depends only on the text: whitespace-only input
		// leaves Send disabled.
		activity.sendButton.setEnabled(
				!activity.inputMessage.getText().toString().trim().equals("") && activity.joinedRoom);
		activity.recordButton.setEnabled(true);
	}
}
