/*
 * Turns the Graph "me" response into a UserData and posts it to the activity's loginHandler as
 * message what 0, which starts the server login. Fields are read with optString, so a missing key
 * gives an empty string rather than an exception. Each read writes straight into the activity's
 * fields, so the UserData is built from those shared values.
 */
package com.elvetra.libs.account;

import android.os.Message;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.elvetra.libs.entry_account.User;
import com.elvetra.libs.entry_account.UserData;

import org.json.JSONObject;

/**
 * Callback sau khi gọi login FB thành công, để lấy dữ liệu thêm từ FB server
 *
 */
class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    final FacebookLoginCallback owner;
    
    FacebookProfileCallback(final FacebookLoginCallback owner) {
        this.owner = owner;
    }
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // On error no UserData is posted; the generic login failure is shown instead.
                if (response.getError() != null) {
                    owner.activity.showLoginError(SignInActivity.LOGIN_ERROR_GENERIC);
                } else {
                    try {
                        owner.activity.userId = object.optString("id");
                    } catch (Exception e) {
                    }
                    try {
                        owner.activity.birthday = object.optString("birthday");
                    } catch (Exception e) {
                    }
                    try {
                        owner.activity.email = object.optString("email");
                    } catch (Exception e) {
                    }
                    try {
                        owner.activity.name = object.optString("name");
                    } catch (Exception e) {
                    }
                    try {
                        // If getGenderId throws, genderId keeps its earlier value, which starts as
                        // UserData.Gender.OTHER.
                        owner.activity.genderId = User.getGenderId(object.optString("gender"));
                    } catch (Exception e) {
                    }

                    // The provider type is Facebook, and the avatar comes from
                    // UserData.getFacebookAvatar of the id just read; if that read failed, the
                    // activity's previous userId is used.
                    UserData userData = new UserData(owner.activity.userId, owner.activity.name, owner.activity.email, owner.activity.birthday, 
                            owner.activity.genderId, UserData.PROVIDER_TYPE_FACEBOOK, UserData.getFacebookAvatar(owner.activity.userId), 0);
                    Message msg = owner.activity.loginHandler.obtainMessage(0, userData);
                    owner.activity.loginHandler.sendMessage(msg);
                }
            }
}
