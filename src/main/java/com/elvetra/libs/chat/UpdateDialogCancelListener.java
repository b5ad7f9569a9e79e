/*
 * Negative button of the update dialog: always dismisses it, and also finishes
 * MainChatActivityRemove when finishOnDismiss is true, which showUpdateDialog passes for a
 * required update.
 */
package com.elvetra.libs.chat;

import android.content.DialogInterface;

class UpdateDialogCancelListener implements DialogInterface.OnClickListener {
	
	final boolean finishOnDismiss;
	final MainChatActivityRemove activity;

	UpdateDialogCancelListener(MainChatActivityRemove activity, boolean finishOnDismiss) {
		this.finishOnDismiss = finishOnDismiss;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (finishOnDismiss) activity.finish();
	}

}
