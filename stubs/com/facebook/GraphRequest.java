/*
 * Stand-in for the Facebook SDK's GraphRequest (not served): newMeRequest, run by executeAsync. The /me
 * answer is the account that the system property "signin.account" ("id,name,email") names, if its id is the token's.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] parts = (System.getProperty("signin.account", "") + ",,").split(",", -1);
                JSONObject me = new JSONObject();
                try {
                    me.put("id", parts[0]).put("name", parts[1]).put("email", parts[2]);
                } catch (JSONException ignored) {
                }
                // A missing or different id gives a null object and an error response; nothing is
                // asked over the network, unlike the SDK's /me request.
                boolean found = !parts[0].isEmpty() && parts[0].equals(token.userId);
                callback.onCompleted(found ? me : null, new GraphResponse(found ? null : new FacebookException("no such user")));
            }
        });
    }
}
