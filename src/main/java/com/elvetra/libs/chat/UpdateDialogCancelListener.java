package com.elvetra.libs.chat;

import android.content.DialogInterface;

class UpdateDialogCancelListener implements DialogInterface.OnClickListener {
	
	final boolean finishOnDismiss;
	final MainChatActivityRemove activity;

	UpdateDialogCancelListener(MainChatActivityRemove a, boolean finishOnDismiss) {
		this.finishOnDismiss = finishOnDismiss;
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (finishOnDismiss) activity.finish();
	}

}
