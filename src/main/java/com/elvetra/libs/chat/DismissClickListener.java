/*
 * Dialog button listener that only dismisses the dialog; it serves as the cancel button of the
 * login prompt.
 */
package com.elvetra.libs.chat;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	DismissClickListener(MainChatActivityRemove activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
}
