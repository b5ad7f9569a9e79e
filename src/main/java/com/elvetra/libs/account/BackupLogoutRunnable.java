/*
 * Backs up the user's post data and then signs the user out, running against an AccountActivity.
 * The backup reply is a Message whose arg1 is 0 on failure. A failure shows a confirm dialog; any
 * other value calls the server logout through a new handler stored on the activity. Both routes
 * end in the same local sign-out: the status is written, the user object and a false logged-in
 * flag are saved to preferences, backup data is cleared, SignInActivity is opened and the activity
 * finishes.
 */
package com.elvetra.libs.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elvetra.bibo.R;
import com.elvetra.libs.AppUtils;
import com.elvetra.libs.entry_account.BaseBackupController;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;

class BackupLogoutRunnable implements Runnable {
	final AccountActivity activity;

	BackupLogoutRunnable(final AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.user.backupPostData(activity, new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// A reply that arrives after the activity has begun finishing is dropped, so no
				// dialog or activity start touches a closing window; the progress view is left as
				// it is.
				if (activity.isFinishing()) {
					return false;
				}

				if (msg.arg1 == 0) {
					// 백업에 실패하였습니다.

					activity.dialog = com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder.getInstance(activity);
					com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder dialog = activity.dialog;
					dialog.withTitle(activity.getString(R.string.backup_data_fail));
					dialog.withMessage(null);
					dialog.withIcon(null);
					dialog.isCancelableOnTouchOutside(false);
					dialog.withDuration(700);
					dialog.setCustomView(R.layout.backup_fail_dialog_content, activity);
					dialog.withEffect(Effectstype.Fadein);
					dialog.withButton1Text(activity.getString(R.string.cancel));
					dialog.withButton2Text(activity.getString(R.string.btnOK));
					dialog.setButton1Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.dialog.cancel();
						}
					});
					dialog.setButton2Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.dialog.cancel();
							// OK signs out locally without any server logout call, unlike the
							// success path; the status value matches the one written there.
							activity.userData.userStatus = 2;
							AppUtils.putObjectPref(activity, "__PREFS_OBJECT_USER__", activity.userData);
							AppUtils.putBooleanPref(activity, "__PREFS_BOOLEAN_LOG_IN__", false);
							activity.user.getBackupController(activity).clearAll();
							Intent intent = new Intent(activity, SignInActivity.class);
							// type_signin 1 makes SignInActivity open AccountActivity again after
							// a successful login, because only type 2 skips that step.
							intent.putExtra("type_signin", 1);
							activity.startActivity(intent);
							activity.finish();
						}
					});
					dialog.show();
				} else {
					// 백업 완료 서버 로그아웃

					activity.handler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (activity.isFinishing()) {
								return false;
							}
							activity.userData.userStatus = 2;
							AppUtils.putObjectPref(activity, "__PREFS_OBJECT_USER__", activity.userData);
							AppUtils.putBooleanPref(activity, "__PREFS_BOOLEAN_LOG_IN__", false);
							BaseBackupController backupController = activity.user
									.getBackupController(activity);
							if (backupController != null) {
								backupController.clearAll();
							}
							Intent intent = new Intent(activity, SignInActivity.class);
							intent.putExtra("type_signin", 1);
							activity.startActivity(intent);
							activity.finish();
							return false;
						}
					});

					// The sign-out steps run only when logout posts to this handler, which is kept
					// on activity.handler.
					activity.user.logout(activity.handler);
				}

				// This runs right after the dialog is shown or the logout call is made, not when
				// logout replies.
				activity.progressView.setVisibility(View.GONE);
				return false;
			}
		}));
	}
}
