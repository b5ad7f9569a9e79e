/*
 * On a dialog click, marks the activity as out of the room, shows the disconnect notice in the
 * footer and disables sending and recording, then dismisses the dialog.
 */
package com.elvetra.libs.chat;

import android.content.DialogInterface;
import android.view.View;

import com.elvetra.bibo.R;

class DisconnectDialogListener implements DialogInterface.OnClickListener {

	final RoomChatActivity activity;

	DisconnectDialogListener(RoomChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.joinedRoom = false;

		activity.footerText.setText(R.string.chat_user_disconnect);

		activity.footerText.setVisibility(View.VISIBLE);

		activity.sendButton.setEnabled(false);

		activity.recordButton.setEnabled(false);

		dialog.dismiss();
	}
}
