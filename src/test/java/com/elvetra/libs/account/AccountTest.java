/*
 * Tests sign-in and account management against AccountServer, which startServer starts before each
 * test. The provider screens answer from the signin.account system property. signIn taps a
 * provider button on SignInActivity, builds whatever activity it asked to start, and hands that
 * activity's result back. loginAndOpenAccount then waits for sign-in to finish and opens the
 * AccountActivity it started. signInScreen is an instance field, so a test can put in the intent
 * another screen produced before calling these helpers. The login flag and the saved user persist
 * between screens, which the reopen, avatar and sign-out tests rely on.
 */
package com.elvetra.libs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvetra.libs.translate.TranslateTest.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.bibo.modules.setting.views.LanguageSettingActivity;
import com.elvetra.libs.AppUtils;
import com.elvetra.libs.entry_account.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import replacement.AccountServer;

/**
 * ConscryptMode OFF keeps Robolectric from installing Conscrypt as the security provider for this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Started before every test so that each sign-in can reach the account host.
        AccountServer.start();
    }

    /** The sign-in screen as it is opened to go on to the account screen. */
    Intent signInScreen = new Intent(context, SignInActivity.class).putExtra("type_signin", 1);

    /** Taps the button, runs the stand-in sign-in screen it opens and hands its answer back. */
    private SignInActivity signIn(int button) throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, signInScreen).setup().get();
        activity.findViewById(button).performClick();
        // The button starts the provider screen for a result. Its component name is used to build
        // that activity by reflection, so any provider class is handled the same way.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity provider = Robolectric.buildActivity(
                Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class), request.intent).create().get();
        // receiveResult delivers the provider's answer as if it had finished. The idle then runs
        // whatever the sign-in screen posted in response.
        shadowOf(activity).receiveResult(request.intent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private AccountActivity loginAndOpenAccount(int button, String account) throws Exception {
        // The property is set before signIn builds the provider screen that answers from it.
        System.setProperty("signin.account", account);
        SignInActivity activity = signIn(button);
        // Finishing comes after the server exchange, so waitFor polls for it rather than checking
        // once.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserData.isLogin(context));
        return Robolectric.buildActivity(AccountActivity.class, next).setup().get();
    }

    @Test
    public void googleAndFacebookSignInOpenTheAccount() throws Exception {
        AccountActivity google = loginAndOpenAccount(R.id.btn_google_login, "g-1,Ann Lee,ann@example.com");
        assertEquals("Ann Lee", ((TextView) google.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("ann@example.com", ((TextView) google.findViewById(R.id.tv_email)).getText().toString());
        // The server-assigned id is kept to show that the second login gets a different one.
        int googleId = Integer.parseInt(UserData.getUserData(context).userId);

        AccountActivity facebook = loginAndOpenAccount(R.id.btn_facebook_login, "f-2,Bo Tran,bo@example.com");
        assertEquals("Bo Tran", ((TextView) facebook.findViewById(R.id.tv_user_name)).getText().toString());
        UserData user = UserData.getUserData(context);
        assertEquals(UserData.getFacebookAvatar("f-2"), user.avatarLink);
        // The Facebook user gets an id above 1000 that differs from the Google user's id.
        assertTrue(Integer.parseInt(user.userId) > 1000 && Integer.parseInt(user.userId) != googleId);
    }

    /** From a fresh start, the language screen's Login opens sign-in, which goes on to the account; the language screen stays. */
    @Test
    public void languageScreenLoginOpensSignInThenTheAccount() throws Exception {
        LanguageSettingActivity launcher = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        launcher.findViewById(R.id.languageBtnLogin).performClick();
        // Swaps in the sign-in intent the language screen actually started, so loginAndOpenAccount
        // follows that path.
        signInScreen = shadowOf(launcher).getNextStartedActivity();
        assertFalse(launcher.isFinishing());
        AccountActivity account = loginAndOpenAccount(R.id.btn_google_login, "g-6,Gus,gus@example.com");
        assertEquals("Gus", ((TextView) account.findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** No account named: a cancelled Google sign-in shows nothing; with the server down, the failure dialog. */
    @Test
    public void cancelledOrFailedSignInStays() throws Exception {
        // With the property cleared, the Google provider returns no account. The sign-in screen
        // stays open and shows no dialog.
        System.clearProperty("signin.account");
        SignInActivity activity = signIn(R.id.btn_google_login);
        assertFalse(activity.isFinishing());
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());

        System.setProperty("signin.account", "g-3,Cy,cy@example.com");
        // With the account host unrouted, the server call fails. The failure dialog comes later,
        // hence waitFor.
        replacement.HostServer.unroute(AccountServer.HOST);
        activity = signIn(R.id.btn_google_login);
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(activity.isFinishing());
        assertFalse(UserData.isLogin(context));
    }

    /** Facebook login passes but the profile request fails: the failure dialog shows and no one is signed in. */
    @Test
    public void failedFacebookProfileShowsTheFailure() throws Exception {
        System.setProperty("signin.account", "f-7,Hal,hal@example.com");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, signInScreen).setup().get();
        activity.findViewById(R.id.btn_facebook_login).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The provider result is built here by hand with only a user_id extra, instead of coming
        // from the provider screen.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("user_id", "f-8"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(activity.isFinishing());
        assertFalse(UserData.isLogin(context));
    }

    private AccountActivity openAccount() {
        // Writes a logged-in user straight into storage and sets the login preference, so
        // AccountActivity opens without going through sign-in.
        UserData user = new UserData("p-9", "Dee", "dee@example.com", "", 2, 2, "", 0);
        user.userId = "1999";
        user.userStatus = UserData.USER_STATUS_LOGIN;
        user.save(context);
        AppUtils.putBooleanPref(context, "__PREFS_BOOLEAN_LOG_IN__", true);
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    @Test
    public void editsSurviveReopening() {
        AccountActivity activity = openAccount();
        // Each edit opens a dialog whose view and content the activity exposes as dialog and
        // dialogContent. Clicking button2 stores the edit, as the reopened screen shows.
        activity.findViewById(R.id.ln_address_content).performClick();
        ((EditText) activity.dialogContent.findViewById(R.id.new_address)).setText("12 Main St");
        activity.dialog.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2).performClick();

        activity.findViewById(R.id.ln_gender_content).performClick();
        activity.dialogContent.findViewById(R.id.rdb_female).performClick();
        activity.dialog.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2).performClick();
        // Finishing and building a fresh AccountActivity shows the edits were stored, not just
        // displayed.
        activity.finish();

        AccountActivity reopened = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("12 Main St", ((TextView) reopened.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(reopened.getString(R.string.gender_female), ((TextView) reopened.findViewById(R.id.tv_gender)).getText().toString());
    }

    /** An image chosen from the gallery is uploaded and its link kept in the saved user. */
    @Test
    public void chosenAvatarIsUploaded() throws Exception {
        AccountActivity activity = loginAndOpenAccount(R.id.btn_google_login, "g-5,Fay,fay@example.com");
        int userId = Integer.parseInt(UserData.getUserData(context).userId);
        java.io.File image = new java.io.File(context.getCacheDir(), "picked.jpg");
        // Three bytes are written so the uploaded size can be checked on the server afterwards.
        java.nio.file.Files.write(image.toPath(), new byte[]{1, 2, 3});

        activity.findViewById(R.id.img_user).performClick();
        activity.dialogContent.findViewById(R.id.btn_choose_image).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The file's URI is returned as the content-picker result, which starts the upload.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(image)));
        // Polls until the saved user's avatar link is no longer empty, meaning the upload has
        // answered.
        waitFor(() -> !"".equals(UserData.getUserData(context).avatarLink));

        // The link is built from the server-assigned id; for example, id 1002 gives a link ending
        // in avatar/1002.jpg.
        assertEquals("https://account.learnapp.example/avatar/" + userId + ".jpg", UserData.getUserData(context).avatarLink);
        assertEquals(3, AccountServer.avatars.get(userId).length);
    }

    /** Sign-out backs the learning data up, empties it, logs out and opens sign-in again. */
    @Test
    public void signOutBacksUpClearsAndReturnsToSignIn() throws Exception {
        // Seeds Application.db with one WordStar row before login, so sign-out has learning data
        // to back up and clear.
        SQLiteDatabase db = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS WordStar (word_key TEXT, word_star INTEGER)");
        db.execSQL("INSERT INTO WordStar VALUES ('apple', 3)");
        AccountActivity activity = loginAndOpenAccount(R.id.btn_google_login, "g-4,Eve,eve@example.com");
        int userId = Integer.parseInt(UserData.getUserData(context).userId);

        // Sign-out reaches the server before the screen finishes, so finishing is awaited.
        activity.findViewById(R.id.tv_sign_out).performClick();
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // Sign-in reopens with type_signin 1, the same mode this class's signInScreen uses.
        assertEquals(1, next.getIntExtra("type_signin", 0));
        assertFalse(UserData.isLogin(context));
        assertEquals(UserData.USER_STATUS_LOGOUT, UserData.getUserData(context).userStatus);
        // The backup the server holds for this user contains the seeded row as JSON, while the
        // local table is left empty.
        assertTrue(AccountServer.backups.get(userId).contains("\"word_key\":\"apple\""));
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "WordStar"));
        db.close();
    }
}
