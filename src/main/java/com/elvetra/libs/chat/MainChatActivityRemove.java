/*
 * Chat start screen with three level buttons and a history button. On each resume it refreshes the
 * login state. If there is no network, it shows an error and finishes. Otherwise it posts the
 * client version to the online endpoint, and OnlineStatusCallback uses the reply to show online
 * counts, save the chat server and maybe ask for an update. Picking a level needs a login. It then
 * either goes through ChatFilterActivity, whose OK result opens RoomChatActivity with that
 * result's extras, or opens RoomChatActivity directly.
 */
package com.elvetra.libs.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AppPrefs;
import com.elvetra.libs.ads2.JsonFetchTask;
import com.elvetra.libs.common.AdHelper;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry_account.UserData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainChatActivityRemove extends Activity {

	/**
	 * Decides whether a level goes through ChatFilterActivity first; it is read from the launching
	 * intent in onCreate.
	 */
	private boolean askInAppPurchase = true;
	/**
	 * Refreshed in every onResume, so coming back from the sign-in screen takes effect without
	 * recreating the activity.
	 */
	private boolean loggedIn;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("MainChatActivity", "onActivityResult("+requestCode+","+resultCode+","+data);
		// Request codes 1 to 3 are the levels sent by openChatLevel; a cancelled or other result
		// leaves the user on this screen.
		if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				openRoomChat(data);
			}
		} 
		
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		if (getActionBar() != null) getActionBar().hide();
		setContentView(R.layout.activity_main_chat);
		AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));

		askInAppPurchase = getIntent().getBooleanExtra("needToAskInappPurchase", true);
		// One specific package always skips the filter step, whatever the intent says.
		if (this.getPackageName().equals("com.elvetra.phatamtienganh")) {
			askInAppPurchase = false;
		}

		((TextView)findViewById(R.id.tv_title_header)).setText(R.string.chat);
		findViewById(R.id.img_back_header).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		View beginnerButton = findViewById(R.id.beginer);
		View intermediateButton = findViewById(R.id.intermediate);
		View advancedButton = findViewById(R.id.advanced);
		View historyButton = findViewById(R.id.history);

		beginnerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openChatLevel(MainChatActivityRemove.this, 1);
			}
		});
		intermediateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openChatLevel(MainChatActivityRemove.this, 2);
			}
		});
		advancedButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openChatLevel(MainChatActivityRemove.this, 3);
			}
		});
		historyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainChatActivityRemove.this, HistoryActivity.class);
				startActivity(intent);

			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();
		// An interstitial is tried on every resume for users without a purchase or subscription,
		// when AppPrefs.shouldShowAd allows it.
		if (!AppPrefs.isPurchasedOrSubscribed(this) && AppPrefs.shouldShowAd(this)) {
			AdHelper.showInterstitial(getApplicationContext());
		}

		loggedIn = UserData.isLogin(this);

		if (!AppUtils.isNetworkAvailable(this)) {
			// Without network, an error message is shown, and the handler passed with it finishes
			// this screen unless it is already finishing.
			StorageUtil.showMessageWithHandler(R.string.error_no_network, MainChatActivityRemove.this, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (isFinishing())return false;
					finish();
					return false;
				}
			}));
		}else {
			Handler handler = new Handler(new OnlineStatusCallback(this));
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// 3 is the client version; OnlineStatusCallback checks the server's latest version
			// against this same value.
			params.add(new BasicNameValuePair("version", Integer.toString(3)));
			JsonFetchTask task = new JsonFetchTask();
			task.setHandler(handler);
			task.setParams(params);
			task.setMode(JsonFetchTask.MODE_POST_ADD_WITH_JSON);
			task.setUrl("http://chat.example/v2/chat/online");
			// Runs on the thread pool, so it does not wait behind other AsyncTasks on the default
			// serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	static void showUpdateDialog(MainChatActivityRemove activity, boolean must) {
		// Set before the dialog shows, so online-status replies from later resumes do not open
		// another update dialog.
		activity.updateDialogShown = true;
		Builder builder = new Builder(activity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(must ? R.string.chat_must_update : R.string.chat_no_need_update);
		builder.setPositiveButton(R.string.btnOK, new UpdateClickListener(activity));
		// For a required update, the negative button finishes the activity; for an optional one it
		// only dismisses the dialog. The dialog cannot be closed with back or an outside touch.
		builder.setNegativeButton(must ?  android.R.string.cancel: R.string.later, new UpdateDialogCancelListener(activity, must));
		builder.setCancelable(false);
		builder.show();
	}

	boolean updateDialogShown = false;

	static void openChatLevel(MainChatActivityRemove activity, int level) {
		if (!activity.loggedIn) {
			Builder builder = new Builder(activity);
			builder.setTitle(R.string.app_name);
			builder.setMessage(R.string.you_are_must_login);
			builder.setPositiveButton(android.R.string.ok, new SignInClickListener(activity, activity));
			builder.setNegativeButton(android.R.string.cancel, new DismissClickListener(activity));
			builder.show();
		}else {
			if (activity.askInAppPurchase) {
				Intent intent = new Intent(activity, ChatFilterActivity.class);
				intent.putExtra("level", level);
				// The request code equals the level, except that any level other than 1 or 2
				// becomes 3; onActivityResult accepts only these three.
				if (level == 1) {
					activity.startActivityForResult(intent, 1);
				}else if (level == 2) {
					activity.startActivityForResult(intent, 2);
				}else {
					activity.startActivityForResult(intent, 3);
				}
			}else {
				// Null data starts RoomChatActivity with no extras.
				activity.openRoomChat(null);
			}
		}

	}

	private void openRoomChat(Intent data) {
		// The network is checked again when the room opens, not only in onResume.
		if (!AppUtils.isNetworkAvailable(this)) {
			StorageUtil.showMessageDialog(R.string.error_no_network, this);
		}else {
			Intent intent = new Intent(this, RoomChatActivity.class);
			if (data != null)intent.putExtras(data);
			startActivity(intent);
		}
	}

}
