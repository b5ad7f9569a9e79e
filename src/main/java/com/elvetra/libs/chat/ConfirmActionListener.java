/*
 * Dialog button handler that starts the activity's reconnect routine and then dismisses the
 * dialog, whichever button was pressed.
 */
package com.elvetra.libs.chat;

import android.content.DialogInterface;

class ConfirmActionListener implements DialogInterface.OnClickListener {

	final RoomChatActivity activity;

	ConfirmActionListener(RoomChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RoomChatActivity.reconnect(activity);
		dialog.dismiss();
	}
}
