/*
 * Broadcast receiver whose onReceive does nothing, so any broadcast it gets is ignored.
 */
package com.elvetra.libs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiverBase extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
