/*
 * Dialog button handler that leaves the chat: it sends an exit envelope over the socket when a
 * client exists, then dismisses the dialog and finishes the activity.
 */
package com.elvetra.libs.chat;

import android.content.DialogInterface;

import com.elvetra.libs.chat.match.Envelope;
import com.elvetra.libs.chat.match.Placeholder;

class SendExitDialogListener implements DialogInterface.OnClickListener {

	final RoomChatActivity activity;

	SendExitDialogListener(RoomChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Without a socket client nothing is sent, but the dialog still closes and the activity
		// still finishes.
		if (activity.socketClient != null) {
			// send command 125 before closing
			Envelope envelope = new Envelope(125, new Placeholder());

			activity.socketClient.send(envelope.toJsonString());
		}

		dialog.dismiss();

		activity.finish();
	}
}
