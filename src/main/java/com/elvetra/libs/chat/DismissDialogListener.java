/*
 * Dialog button handler that only dismisses the dialog; the activity passed to the constructor is
 * not kept.
 */
package com.elvetra.libs.chat;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	DismissDialogListener(RoomChatActivity chatActivity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
