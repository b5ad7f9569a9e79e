/*
 * OK button of the update dialog: opens this app's own package through AppUtils.openAppInStore,
 * then dismisses the dialog without finishing the activity.
 */
package com.elvetra.libs.chat;

import android.content.DialogInterface;

import com.elvetra.libs.common.AppUtils;

class UpdateClickListener implements DialogInterface.OnClickListener {
	
	final MainChatActivityRemove activity;

	UpdateClickListener(MainChatActivityRemove activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppUtils.openAppInStore(activity, activity.getPackageName());
		dialog.dismiss();
	}

}
