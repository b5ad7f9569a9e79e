/*
 * Signs the user in with Facebook or Google, then logs into the app server and saves the session.
 * Each provider path ends by posting a UserData to loginHandler: Facebook does this through
 * FacebookLoginCallback and FacebookProfileCallback, and Google does it in onActivityResult under
 * request code 1210. loginHandler calls User.loginElveTraServer, whose reply saves the login flag
 * and user object on success or shows a login error. The type_signin extra picks the header title
 * and decides whether AccountActivity opens after success.
 */
package com.elvetra.libs.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.elvetra.bibo.R;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.entry_account.User;
import com.elvetra.libs.entry_account.UserData;

import java.util.Arrays;

public class SignInActivity extends Activity {

	static final String TAG = SignInActivity.class.getSimpleName();

	private ProgressDialog progressDialog = null;
	GoogleSignInClient googleSignInClient;
	/**
	 * Used for the Facebook LoginManager callback registration, and it receives every activity
	 * result whose code is not the Google one.
	 */
	CallbackManager facebookCallbackManager = new CallbackManagerImpl();
	private String photoUrl;

	/**
	 * The provider callbacks fill these before a UserData is built. Only the Facebook path sets
	 * birthday and genderId, so a Google sign-in sends whatever they hold, which starts as empty
	 * and OTHER.
	 */
	String userId = "", birthday = "", email = "", name = "";
	int genderId = UserData.Gender.OTHER;

	/**
	 * Read from the type_signin extra, with 2 as the default; any other value opens
	 * AccountActivity after a successful login.
	 */
	private int signInType = 2;

	static void showProgressDialog(SignInActivity activity, String message) {
		if (activity.isFinishing()) {
			return;
		}

		// A new dialog is made only when none exists or the current one is hidden, so a second
		// call while one is showing keeps the first message.
		if (activity.progressDialog == null || activity.progressDialog.isShowing() == false) {
			try {
				activity.progressDialog = new ProgressDialog(activity);
			} catch (Exception e) {
				return;
			}
			activity.progressDialog.setMessage(message);
			activity.progressDialog.setCancelable(true);
			activity.progressDialog.show();
		}
	}

	static void dismissProgressDialog(SignInActivity activity) {
		if (activity.progressDialog != null) {
			try {
				activity.progressDialog.dismiss();
			} catch (Exception e) {
				// nothing
			}
			// The field is cleared even if dismiss threw, so the next showProgressDialog builds a
			// fresh dialog.
			activity.progressDialog = null;
		}
	}

	/**
	 * Expects msg.obj to be a UserData. With no network it shows a message and stops, so this
	 * sign-in is dropped and the user must tap again; otherwise it starts the server login.
	 */
	Handler loginHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (AppUtils.isNetworkAvailable(SignInActivity.this) == false) {
				StorageUtil.showMessageDialog(R.string.error_no_network, SignInActivity.this);
				return false;
			} else {
				showProgressDialog(SignInActivity.this, getString(R.string.server_connecting));
			}
			
			final UserData userData = (UserData) msg.obj;

			User user = new User(userData);
			// The reply message itself is unused; the outcome is read from userData.userStatus on
			// the same object, which relies on the login call updating it.
			user.loginElveTraServer(new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					dismissProgressDialog(SignInActivity.this);
					if (SignInActivity.this.isFinishing()) {
						return false;
					}

					if (userData.userStatus == UserData.USER_STATUS_LOGIN) {
						com.elvetra.libs.AppUtils.putBooleanPref(SignInActivity.this, "__PREFS_BOOLEAN_LOG_IN__", true);
						com.elvetra.libs.AppUtils.putObjectPref(SignInActivity.this, "__PREFS_OBJECT_USER__", userData);

						// For example, when opened with type_signin 1 from the logout flow, this
						// starts AccountActivity and then finishes; with the default 2 it only
						// finishes.
						if (signInType != 2) {
							Intent intent = new Intent(SignInActivity.this, AccountActivity.class);
							startActivity(intent);
						}
						finish();
					} else {
						if (userData.providerType == UserData.PROVIDER_TYPE_NORMAL) {
							showLoginError(LOGIN_ERROR_NOT_REGISTERED);
						} else {
							showLoginError(LOGIN_ERROR_GENERIC);
						}
					}
					return false;
				}
			}));
			return false;
		}
	});

	/**
	 * Reason codes for showLoginError; an unknown code falls through to the generic message.
	 */
	protected static final int LOGIN_ERROR_GENERIC = 0;
	protected static final int LOGIN_ERROR_NOT_REGISTERED = 1;
	protected static final int LOGIN_ERROR_CANCEL = 2;
	protected static final int LOGIN_ERROR_NOT_CONNECTED = 3;

	protected void showLoginError(int reason) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}

		String content = "";
		switch (reason) {
		case LOGIN_ERROR_CANCEL:
			content = getString(R.string.login_fail_cancel);
			break;
		case LOGIN_ERROR_NOT_CONNECTED:
			content = getString(R.string.login_fail_can_not_connected);
			break;
		case LOGIN_ERROR_NOT_REGISTERED:
			content = getString(R.string.login_fail_username_password);
			break;
		case LOGIN_ERROR_GENERIC:
		default:
			content = getString(R.string.login_fail);
		}
		StorageUtil.showTextDialog(content, SignInActivity.this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1210 matches the request code used when the Google sign-in intent is started in
		// onCreate; any other code goes to the Facebook callback manager.
		if (requestCode == 1210) {
			// Build the Google sign-in result from the returned intent
			GoogleSignInResult signInResult;
			// A null intent or a missing account yields a result with no account. The task then
			// fails and getResult throws ApiException.
			if (data == null) {
				signInResult = new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
			} else {
				// Any account found counts as success whatever status is stored; without an
				// account, the stored status is kept, or an internal error is used if it is
				// absent.
				Status status = data.getParcelableExtra("googleSignInStatus");
				GoogleSignInAccount signedInAccount = data.getParcelableExtra("googleSignInAccount");
				if (signedInAccount == null) {
					signInResult = new GoogleSignInResult(null,
							status == null ? Status.RESULT_INTERNAL_ERROR : status);
				} else {
					signInResult = new GoogleSignInResult(signedInAccount, Status.RESULT_SUCCESS);
				}
			}
			GoogleSignInAccount resultAccount = signInResult.getSignInAccount();
			// The task built here is always completed, no need to attach a listener.
			Task<GoogleSignInAccount> task = signInResult.getStatus().isSuccess() && resultAccount != null
					? Tasks.forResult(resultAccount)
					: Tasks.forException(com.google.android.gms.ads.p.a_2.m(signInResult.getStatus()));
			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);

				if (account == null) {
					showLoginError(LOGIN_ERROR_GENERIC);
					return;
				}

				// photoUrl is only overwritten when the account has a photo, so a later sign-in
				// without one reuses the URL this activity already holds.
				userId = account.getId();
				name = account.getDisplayName();
				Uri photoUri = account.getPhotoUrl();
				if (photoUri != null) {
					photoUrl = photoUri.toString();
				}
				email = account.getEmail();

				UserData userData = new UserData(userId, name, email, birthday, genderId, UserData.PROVIDER_TYPE_GOOGLE_PLUS, photoUrl, 0);
				Message msg = loginHandler.obtainMessage(0, userData);
				loginHandler.sendMessage(msg);
				// The Google client is signed out right after the UserData is queued; the server
				// login in loginHandler does not depend on it.
				googleSignInClient.signOut();

			} catch (ApiException e) {
				// The ApiException status code indicates the detailed failure
				// reason; 12501 means the user cancelled the sign-in.
				if (e.getStatusCode() != 12501) {
					showLoginError(LOGIN_ERROR_GENERIC);
				}
				Log.e(TAG, "signInResult:failed code=" + e.getStatusCode());
			}
		} else {
			try {
				((CallbackManagerImpl) facebookCallbackManager).onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		signInType = getIntent().getIntExtra("type_signin", 2);

		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		setContentView(R.layout.activity_sign_in);
		AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));
		FrameLayout facebookLogInLayout = findViewById(R.id.btn_facebook_login);
		FrameLayout googleLogInLayout = findViewById(R.id.btn_google_login);

		findViewById(R.id.img_back_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Type 0 shows the learning-result title; every other type shows the sign-in title.
		if (signInType == 0) {
			((TextView) findViewById(R.id.tv_title_header)).setText(R.string.menu_learning_result);
		} else {
			((TextView) findViewById(R.id.tv_title_header)).setText(R.string.sign_in_title);
		}

		facebookLogInLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isNetworkAvailable(SignInActivity.this) == false) {
					StorageUtil.showMessageDialog(R.string.error_no_network, SignInActivity.this);
					return;
				}
				// The callback is registered on each tap before the login starts, so results
				// reaching facebookCallbackManager go to a fresh FacebookLoginCallback.
				LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookLoginCallback(SignInActivity.this));

				LoginManager.getInstance().logInWithReadPermissions(SignInActivity.this, Arrays.asList("email", "public_profile"));
			}
		});
		// The client asks for email, id and profile, which onActivityResult reads into userId,
		// name, email and photoUrl.
		GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
		optionsBuilder.requestEmail();
		optionsBuilder.requestId();
		optionsBuilder.requestProfile();
		googleSignInClient = GoogleSignIn.getClient(this, optionsBuilder.build());
		googleLogInLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.isNetworkAvailable(SignInActivity.this) == false) {
					StorageUtil.showMessageDialog(R.string.error_no_network, SignInActivity.this);
					return;
				}

				Intent signInIntent = googleSignInClient.getSignInIntent();
				startActivityForResult(signInIntent, 1210);
			}
		});
	}

}
