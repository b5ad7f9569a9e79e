package com.elvetra.libs.common;

import android.content.DialogInterface;

/**
 * Button handler that only dismisses the dialog.
 */
final class TitledDismissListener implements DialogInterface.OnClickListener 
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}	
}
