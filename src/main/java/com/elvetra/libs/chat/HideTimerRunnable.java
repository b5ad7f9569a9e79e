/*
 * Stops the activity's countdown timer and then hides its waiting layout.
 */
package com.elvetra.libs.chat;

import android.view.View;

class HideTimerRunnable implements Runnable {

	final RoomChatActivity activity;

	HideTimerRunnable(RoomChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.countdownTimer.cancel();
		activity.waitingLayout.setVisibility(View.GONE);
	}
}
