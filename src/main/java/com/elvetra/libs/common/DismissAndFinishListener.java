/*
 * Dialog button handler that dismisses the dialog and then finishes the activity held by the given
 * download task.
 */
package com.elvetra.libs.common;

import android.content.DialogInterface;

class DismissAndFinishListener implements DialogInterface.OnClickListener
{
	final ActivityDownloadLibs.DownloadTask owner;
	
	DismissAndFinishListener(ActivityDownloadLibs.DownloadTask owner){this.owner = owner;}		
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		owner.activity.finish();				
	}
}
