/*
 * Adapts a View click listener to a dialog button: dismisses the dialog, then calls the wrapped
 * listener, if any, with a null view.
 */
package com.elvetra.libs.common;

import android.content.DialogInterface;
import android.view.View;

final class DialogClickListener implements android.content.DialogInterface.OnClickListener
{
	final View.OnClickListener listener;
	DialogClickListener(View.OnClickListener listener){this.listener = listener;}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		if (listener != null)
			listener.onClick(null);
	}	
}
