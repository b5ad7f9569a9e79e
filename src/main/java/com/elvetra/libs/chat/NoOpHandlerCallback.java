/*
 * Handler callback that ignores every message; the activity passed to the constructor is unused.
 */
package com.elvetra.libs.chat;

import android.os.Handler;
import android.os.Message;

class NoOpHandlerCallback implements Handler.Callback {

	NoOpHandlerCallback(final RoomChatActivity activity) {

	}

	@Override
	//do nothing
	public boolean handleMessage(Message msg) {

		// Returning false lets the Handler fall through to its own handleMessage.
		return false;
	}
}
