/*
 * Shows the partner-disconnected notice in the footer, marks the room as left and disables both
 * the send and record buttons.
 */
package com.elvetra.libs.chat;

import android.view.View;

import com.elvetra.bibo.R;

class PartnerDisconnectRunnable implements Runnable {

	final RoomChatActivity activity;

	PartnerDisconnectRunnable(RoomChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.footerText.setText(R.string.chat_partner_disconnect);
		activity.joinedRoom = false;
		activity.footerText.setVisibility(View.VISIBLE);
		activity.sendButton.setEnabled(false);
		activity.recordButton.setEnabled(false);
	}
}
