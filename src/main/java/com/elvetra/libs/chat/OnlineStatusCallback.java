/*
 * Handles the online-status reply on the main thread. With code 200 it reads the online count for
 * each level, the version status, the latest version and the server address. It saves the address
 * in ChatPrefs, fills the count labels, hides their spinners and may show the update dialog once.
 * A null reply, any other code, or a missing or wrongly typed field ends in a server-error message
 * whose handler finishes the activity.
 */
package com.elvetra.libs.chat;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.StorageUtil;

import org.json.JSONObject;

class OnlineStatusCallback implements Handler.Callback {
	
	final MainChatActivityRemove activity;

	OnlineStatusCallback(MainChatActivityRemove activity) {
		this.activity = activity;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public boolean handleMessage(Message msg) {
		if (activity.isFinishing())return false;
		// Expected to be a JSONObject; a null obj takes the server-error branch below.
		JSONObject object = (JSONObject) msg.obj;
		if (object != null) {
			try {

				if (object.getInt("code") == 200) {
					int online1 = object.getJSONObject("data").getInt("level_1");
					int online2 = object.getJSONObject("data").getInt("level_2");
					int online3 = object.getJSONObject("data").getInt("level_3");

					int status = object.getJSONObject("data").getJSONObject("version").getInt("status");
					int latest = object.getJSONObject("data").getJSONObject("version").getInt("lasted");
					String server = object.getJSONObject("data").getString("server");

					ChatPrefs prefs = new ChatPrefs(activity);
					prefs.setServerUrl(server);

					((TextView)activity.findViewById(R.id.tvOnlineL1)).setText((online1+""));
					((TextView)activity.findViewById(R.id.tvOnlineL2)).setText((online2+""));
					((TextView)activity.findViewById(R.id.tvOnlineL3)).setText((online3+""));

					activity.findViewById(R.id.progressBarOnlineL1).setVisibility(View.INVISIBLE);
					activity.findViewById(R.id.progressBarOnlineL2).setVisibility(View.INVISIBLE);
					activity.findViewById(R.id.progressBarOnlineL3).setVisibility(View.INVISIBLE);

					if (!activity.updateDialogShown) {
						// Status 0 is an optional update, offered only when the latest version
						// differs from the client's 3; status 1 forces one. Example: status 0 with
						// lasted 4 shows the dialog that can be skipped.
						if (status == 0 && latest != 3) {
							MainChatActivityRemove.showUpdateDialog(activity, false);
						}

						if (status == 1) {
							MainChatActivityRemove.showUpdateDialog(activity, true);
						}
					}

					// Returning here skips the shared server-error path below, which runs only for
					// codes other than 200 or after an exception.
					return false;
				}

			} catch (Exception e) {
			}

		}else {
			StorageUtil.showMessageWithHandler(R.string.server_error, activity, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (activity.isFinishing())return false;
					activity.finish();
					return false;
				}
			}));
			return false;
		}

		StorageUtil.showMessageWithHandler(R.string.server_error, activity, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (activity.isFinishing())return false;
				activity.finish();
				return false;
			}
		}));

		return false;
	}

}
