/*
 * Dialog button handler that sends an empty message, with what set to 0, to the given handler, so
 * the caller can continue after the user confirms.
 */
package com.elvetra.libs.common;

import android.content.DialogInterface;
import android.os.Handler;

final class SendEmptyMessageListener implements DialogInterface.OnClickListener 
{
	final Handler handler;
	SendEmptyMessageListener(Handler handler){ this.handler = handler;}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{				
		handler.sendEmptyMessage(0);
	}	
}
