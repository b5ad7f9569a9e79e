/*
 * Dialog button handler that dismisses the dialog and then finishes the activity, whichever button
 * was pressed.
 */
package com.elvetra.libs.chat;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {

	final RoomChatActivity activity;

	FinishDialogListener(RoomChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
