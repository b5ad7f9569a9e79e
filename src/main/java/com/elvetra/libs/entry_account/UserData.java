/*
 * Holds one user's profile and token data in public mutable fields, saved and restored as a whole
 * object under one preference key through AppUtils. The login flag lives separately as a boolean
 * in the default preferences, and this class only reads it.
 */
package com.elvetra.libs.entry_account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvetra.libs.AppUtils;

public class UserData {

    public static final class Gender {
        private Gender() {
        }

        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;
    }

    public static final int PROVIDER_TYPE_FACEBOOK = 1;
    public static final int PROVIDER_TYPE_GOOGLE_PLUS = 2;
    public static final int PROVIDER_TYPE_NORMAL = 3;

    /**
     * The default 0 matches none of the PROVIDER_TYPE constants until a constructor or caller sets
     * it.
     */
    public int providerType = 0;
    public String providerId = "";
    public int level = 1;
    public String userId = "";
    public String fullname = "";
    public String email = "";
    public String birthday = "";
    /**
     * Meant to hold one of the Gender constants 0 to 2; nothing here checks the range.
     */
    public int gender = Gender.OTHER;
    public String location = "";
    public String password = "";
    public String avatarLink = "";

    public String language = "";
    public String mobile = " ";

    public int timeZone = 0;
    public String accessToken = "";
    public String refreshToken = "";
    public int expiresTokenDate = 0;
    public int coin = 0;
    public double star = 5;
    public int userStatus = UserData.USER_STATUS_LOGOUT;


    public static final int USER_STATUS_LOGIN = 1;
    public static final int USER_STATUS_LOGOUT = 2;
    public String lastTimeBackup = "";

    public UserData() {
    }

    /**
     * Fields not passed keep their defaults, so userStatus stays logged out.
     */
    public UserData(String providerId, String fullname, String email, String birthday, int gender, int providerType,
                    String avatarLink, int coin) {
        this.providerId = providerId;
        this.fullname = fullname;
        this.email = email;
        this.birthday = birthday;
        this.gender = gender;
        this.providerType = providerType;
        this.avatarLink = avatarLink;
        this.coin = coin;
    }

    /**
     * Email sign-in: the login goes into email and the provider type becomes normal.
     */
    public UserData(String login, String password) {
        this.password = password;
        this.email = login;
        this.providerType = PROVIDER_TYPE_NORMAL;

    }

    public void save(Context context) {
        // Writes under the same key that getUserData reads.
        AppUtils.putObjectPref(context, "__PREFS_OBJECT_USER__", this);
    }

    public static UserData getUserData(Context context) {
        return (UserData) AppUtils.loadObjectPref(context, "__PREFS_OBJECT_USER__", UserData.class);
    }


    public static boolean isLogin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // If the key holds a non-boolean value, getBoolean throws and the method falls back to
            // false, which is also the result when the key is unset.
            return prefs.getBoolean("__PREFS_BOOLEAN_LOG_IN__", false);
        } catch (Exception e) {
        }

        return false;
    }

    public static String getFacebookAvatar(String providerId) {
        // Builds the large profile picture address from the provider id; no request is made here.
        return "https://graph.facebook.com/" + providerId + "/picture?type=large";
    }
}
