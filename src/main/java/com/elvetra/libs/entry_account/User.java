/*
 * Talks to the account server for the UserData it was built with. Each public call builds form
 * fields, mostly just user_id from userParams. post sends them with JsonFetchTask on the
 * thread-pool executor, to the server address plus a path such as login or backup. The reply comes
 * back on a Handler bound to the calling thread's looper. getData turns it into the reply's data
 * object or null, and each callback passes a simplified result to the caller's handler as message
 * 0. The other calls send the userId that a successful login fills in.
 */
package com.elvetra.libs.entry_account;

import android.app.ActivityThread;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.JsonFetchTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Client of the account server (address in R.string.account_server) for one user. Every call is a
 * form POST answered with {"code":200,"data":{...}}; the reply goes to the given handler on the
 * main thread.
 */
public class User {
    final UserData userData;

    public User(UserData userData) {
        this.userData = userData;
    }

    /**
     * Facebook's gender text: "male" is MALE, "female" is FEMALE, anything else OTHER.
     */
    public static int getGenderId(String gender) {
        // equalsIgnoreCase on a literal accepts null, so getGenderId(null) gives OTHER and "Male"
        // gives MALE.
        if ("male".equalsIgnoreCase(gender)) {
            return UserData.Gender.MALE;
        }
        if ("female".equalsIgnoreCase(gender)) {
            return UserData.Gender.FEMALE;
        }
        return UserData.Gender.OTHER;
    }

    /**
     * On success the same UserData gets the numeric userId, the coin count and userStatus
     * USER_STATUS_LOGIN; otherwise it is left as it was. The reply's obj is the UserData.
     */
    public void loginElveTraServer(final Handler handler) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("provider_type", String.valueOf(userData.providerType)));
        params.add(new BasicNameValuePair("provider_id", userData.providerId));
        params.add(new BasicNameValuePair("fullname", userData.fullname));
        params.add(new BasicNameValuePair("email", userData.email));
        params.add(new BasicNameValuePair("birthday", userData.birthday));
        params.add(new BasicNameValuePair("gender", String.valueOf(userData.gender)));
        params.add(new BasicNameValuePair("avatar", userData.avatarLink));
        params.add(new BasicNameValuePair("password", userData.password));
        post("login", params, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                JSONObject data = getData(msg);
                if (data != null) {
                    // A code-200 reply without user_id still lands here: optInt gives 0, so userId
                    // becomes "0" and coin becomes 0.
                    userData.userId = String.valueOf(data.optInt("user_id"));
                    userData.coin = data.optInt("coin");
                    userData.userStatus = UserData.USER_STATUS_LOGIN;
                }
                // The caller hears back even on failure, always with this same UserData object.
                handler.sendMessage(handler.obtainMessage(0, userData));
                return false;
            }
        });
    }

    /**
     * Uploads the image file. The reply's obj is the link of the stored avatar, or null.
     */
    public void postAvatar(String path, final Handler handler) {
        byte[] image;
        try {
            File file = new File(path);
            // The buffer is sized from the file length. read may return fewer bytes than asked, so
            // the loop keeps reading until the array is full.
            image = new byte[(int) file.length()];
            FileInputStream input = new FileInputStream(file);
            int read = 0;
            while (read < image.length) {
                read += input.read(image, read, image.length - read);
            }
            input.close();
        } catch (Exception e) {
            // A failed read answers at once with obj null, and no request is sent.
            handler.sendMessage(handler.obtainMessage(0, null));
            return;
        }
        List<NameValuePair> params = userParams();
        // NO_WRAP keeps the Base64 text on one line inside the form field.
        params.add(new BasicNameValuePair("image", Base64.encodeToString(image, Base64.NO_WRAP)));
        post("avatar", params, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                JSONObject data = getData(msg);
                // optString with a null fallback yields null when a successful reply has no link.
                handler.sendMessage(handler.obtainMessage(0, data == null ? null : data.optString("link", null)));
                return false;
            }
        });
    }

    /**
     * Sends the coin count. The reply's obj is the server's Integer result (1 accepted), or null.
     */
    public void postCoin(int coin, final Handler handler, Context context) {
        List<NameValuePair> params = userParams();
        params.add(new BasicNameValuePair("coin", String.valueOf(coin)));
        post("coin", params, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                JSONObject data = getData(msg);
                // A successful reply without "result" reads as 0, so obj is Integer 0 rather than
                // null.
                handler.sendMessage(handler.obtainMessage(0, data == null ? null : Integer.valueOf(data.optInt("result"))));
                return false;
            }
        });
    }

    /**
     * Sends the local learning data. The reply's arg1 is 1 on success, 0 on failure.
     */
    public void backupPostData(Context context, final Handler handler) {
        List<NameValuePair> params = userParams();
        // The backup JSON is built on the calling thread, reading the whole local database, before
        // the request starts.
        params.add(new BasicNameValuePair("data", getBackupController(context).getBackupData()));
        post("backup", params, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean success = getData(msg) != null;
                if (success) {
                    // Locale.US keeps the digits ASCII; the time is the device's local time.
                    userData.lastTimeBackup = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                }
                handler.sendMessage(handler.obtainMessage(0, success ? 1 : 0, 0));
                return false;
            }
        });
    }

    /**
     * Ends the session on the server. The reply comes whatever the outcome.
     */
    public void logout(final Handler handler) {
        post("logout", userParams(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handler.sendEmptyMessage(0);
                return false;
            }
        });
    }

    public BaseBackupController getBackupController(Context context) {
        return new BaseBackupController(context);
    }

    private List<NameValuePair> userParams() {
        // Each call gets a new list, so fields added for one request never reach another.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", userData.userId));
        return params;
    }

    /**
     * The "data" object of a reply whose code is 200, else null.
     */
    private static JSONObject getData(Message msg) {
        if (msg.obj instanceof JSONObject && ((JSONObject) msg.obj).optInt("code") == 200) {
            JSONObject data = ((JSONObject) msg.obj).optJSONObject("data");
            // A code-200 reply with no data object still counts as success and gives an empty
            // object: {"code":200} gives {}. A code of 500, or an obj that is not a JSONObject,
            // gives null.
            return data == null ? new JSONObject() : data;
        }
        return null;
    }

    private static void post(String path, List<NameValuePair> params, Handler.Callback callback) {
        JsonFetchTask task = new JsonFetchTask();
        // new Handler(callback) binds to the looper of the thread calling post, so the public
        // methods must be called on a thread that has one. When a callback returns false,
        // Handler's default handleMessage runs, and it does nothing.
        task.setHandler(new Handler(callback));
        task.setParams(params);
        task.setMode(JsonFetchTask.MODE_POST_ADD_WITH_JSON);
        // The path is appended as it is, so the resource value must already end where a path can
        // follow.
        task.setUrl(ActivityThread.currentApplication().getString(R.string.account_server) + path);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
