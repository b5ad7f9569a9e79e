/*
 * When a reply's obj is the integer 1, the count from AppUtils.getPlusCoin minus coinAmount is
 * written to the plus_coin preference with apply. For example, 10 minus 3 stores 7, and no lower
 * bound is applied. Whatever the result value, the reply's obj is then forwarded in a new Message
 * to the delegate handler, if one was given.
 */
package com.elvetra.libs.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.elvetra.libs.AppUtils;

final class CoinDeductCallback implements Handler.Callback {
	final Context context;
	final int coinAmount;
	final Handler delegate;

	CoinDeductCallback(Context context, int coinAmount, Handler delegate) {
		this.context = context;
		this.coinAmount = coinAmount;
		this.delegate = delegate;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg != null && msg.obj != null) {
			int result = (int) msg.obj;
			if (result == 1) {
				int currentCoin = AppUtils.getPlusCoin(context);
				int afterCoin = currentCoin - coinAmount;
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				editor.putInt("plus_coin", afterCoin);
				editor.apply();
			}
		}
		Message msgSend = new Message();
		msgSend.obj = msg.obj;
		if (delegate != null) {
			delegate.sendMessage(msgSend);
		}
		return false;
	}
}
