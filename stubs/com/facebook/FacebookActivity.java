/*
 * Stand-in for the Facebook SDK's login screen (not served): answers at once with the user id of the account
 * that the system property "signin.account" ("id,name,email") names, else with a cancelled login.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("signin.account", "");
        if (account.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("user_id", account.split(",")[0]));
        }
        finish();
    }
}
