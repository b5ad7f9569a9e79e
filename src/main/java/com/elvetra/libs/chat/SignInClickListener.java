/*
 * OK button of the login prompt: dismisses the dialog and opens SignInActivity from the given
 * context. MainChatActivityRemove reads the login state again in onResume when the user returns.
 */
package com.elvetra.libs.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elvetra.libs.account.SignInActivity;

class SignInClickListener implements DialogInterface.OnClickListener {
	
	final Context context;

	SignInClickListener(MainChatActivityRemove activity, Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		context.startActivity(new Intent(context, SignInActivity.class));
	}

}
