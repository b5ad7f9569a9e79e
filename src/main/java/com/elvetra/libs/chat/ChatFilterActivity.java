/*
 * Popup where the user picks chat partner filters for gender, membership, country and age, each
 * shown as a group of toggle buttons that behave like radio buttons. The "any" options are always
 * free. The others are checked only if AppPrefs reports a purchase or subscription; otherwise an
 * upgrade dialog offers the "chat_inapp" in-app purchase. OK saves the choices to ChatPrefs and
 * returns them in the result intent along with the caller's extras. In the background, onCreate
 * sets up billing and queries the inventory. An owned purchase, or a new one, with the matching
 * payload marks the user as purchased in AppPrefs. onActivityResult feeds purchase results to the
 * helper, and onDestroy disposes of it.
 */
package com.elvetra.libs.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ToggleButton;

import com.purchase.BillingHelper;
import com.purchase.BillingResult;
import com.purchase.Inventory;
import com.purchase.Purchase;
import com.elvetra.bibo.R;
import com.elvetra.libs.ads2.AppPrefs;

public class ChatFilterActivity extends Activity {

    public static final int RESULT_NONE = 0;
    /**
     * Null until onCreate finds a non-empty key, and set back to null in onDestroy. The billing
     * callbacks return early when it is null.
     */
    BillingHelper billingHelper;

    /**
     * Runs after billing setup succeeds and records an existing purchase.
     */
    BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {


            Log.d("ChatFilterActivity", "Query inventory finished.");

            // The activity was destroyed while the query was in flight.
            if (billingHelper == null) return;

            if (result.isFailure()) {
                showAlert("Failed to query inventory: " + result, null);
                return;
            }

            Log.d("ChatFilterActivity", "Query inventory was successful.");

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase("chat_inapp");
            // Counts as premium only when the purchase exists and its developer payload equals the
            // one promptUpgrade sends.
            boolean mIsPremium = (premiumPurchase != null && premiumPurchase.getDeveloperPayload().equals("abc"));
            Log.d("ChatFilterActivity", "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));


            // Only ever sets the flag. A non-premium result leaves whatever AppPrefs already
            // holds.
            if (mIsPremium) AppPrefs.setPurchased(ChatFilterActivity.this);
            Log.d("ChatFilterActivity", "Initial inventory query finished; enabling main UI.");
        }
    };
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d("ChatFilterActivity", "Purchase finished: " + result + ", purchase: " + purchase);

            if (billingHelper == null) return;

            if (result.isFailure()) {
                // A failure with response -1005 ends silently. Every other failure is shown to the
                // user.
                if (result.getResponse() != -1005) {
                    showAlert("Error purchasing: " + result, null);
                }
                return;
            }
            // Uses the same payload check as the inventory query, so a purchase without it is not
            // recorded.
            if (!purchase.getDeveloperPayload().equals("abc")) {
                showAlert("Error purchasing. Authenticity verification failed.", null);
                return;
            }

            // A successful purchase of any other SKU is accepted without any action.
            if (purchase.getSku().equals("chat_inapp")) {
                // bought the premium upgrade!
                showAlert("Thank you for upgrading to VIP user!", null);


                AppPrefs.setPurchased(ChatFilterActivity.this);
            }
        }
    };


    /**
     * Each filter group must have at most one button checked. The click listeners in onCreate
     * enforce this by setting every button in the group.
     */
    ToggleButton btnGenderAny, btnGenderMale, btnGenderFemale, btnCountryAny, btnCountryGood,
            btnAgeAny, btnAge1, btnAge2, btnMemberAny, btnMemberGood;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ChatFilterActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The helper gets the first chance at results of the purchase flow started with request
        // code 10001. Anything it does not claim goes to the default handling.
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    void showAlert(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(android.R.string.ok, listener);
        // The dialog cannot be cancelled, so the user must press OK. A null listener just lets the
        // button close the dialog.
        bld.setCancelable(false);
        bld.create().show();
    }

    @SuppressLint("NewApi")
    public void promptUpgrade() {
        Log.d("ChatFilterActivity", "Upgrade button clicked; launching purchase flow for upgrade.");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.chat_subscription_tile);
        builder.setMessage(R.string.chat_subscription_mess);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Any exception from starting the flow is ignored, including one from
                // billingHelper being null. The dialog then simply closes.
                try {
                    billingHelper.launchPurchaseFlow(ChatFilterActivity.this, "chat_inapp", "inapp", 10001, purchaseListener, "abc");
                } catch (Exception e) {

                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_filter_activity);
        // A touch outside finishes the activity without calling setResult, so the caller gets
        // RESULT_CANCELED and ChatPrefs is left unchanged.
        setFinishOnTouchOutside(true);
        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatPrefs chatPrefs = new ChatPrefs(ChatFilterActivity.this);
                Intent returnIntent = new Intent();
                // The caller's extras are copied so they come back next to the filter values.
                returnIntent.putExtras(getIntent());
                // Gender codes are any = 2, male = 0, otherwise 1. The same codes are used when
                // restoring the buttons below. If no gender button is checked, 1 is saved.
                if (btnGenderAny.isChecked()) {
                    returnIntent.putExtra("gender", 2);
                    chatPrefs.setGender(2);
                } else if (btnGenderMale.isChecked()) {
                    returnIntent.putExtra("gender", 0);
                    chatPrefs.setGender(0);
                } else {
                    returnIntent.putExtra("gender", 1);
                    chatPrefs.setGender(1);
                }

                // Member and country use 0 for "any" and 1 otherwise. This includes the case where
                // neither button is checked.
                if (btnMemberAny.isChecked()) {
                    returnIntent.putExtra("member", 0);
                    chatPrefs.setMember(0);
                } else {
                    returnIntent.putExtra("member", 1);
                    chatPrefs.setMember(1);
                }

                if (btnCountryAny.isChecked()) {
                    returnIntent.putExtra("country", 0);
                    chatPrefs.setCountry(0);
                } else {
                    returnIntent.putExtra("country", 1);
                    chatPrefs.setCountry(1);
                }

                // Age is returned as a range and stored as a code: any gives 0 to 1000 (code 0),
                // btnAge1 gives 0 to 20 (code 1), and anything else gives 20 to 1000 (code 2). The
                // 20 is both the upper bound of the first range and the lower bound of the second.
                if (btnAgeAny.isChecked()) {
                    returnIntent.putExtra("age_min", 0);
                    returnIntent.putExtra("age_max", 1000);

                    chatPrefs.setAge(0);
                } else if (btnAge1.isChecked()) {
                    returnIntent.putExtra("age_min", 0);
                    returnIntent.putExtra("age_max", 20);
                    chatPrefs.setAge(1);
                } else {
                    returnIntent.putExtra("age_min", 20);
                    returnIntent.putExtra("age_max", 1000);
                    chatPrefs.setAge(2);
                }

                setResult(RESULT_OK, returnIntent);
                ChatFilterActivity.this.finish();

            }
        });
        btnGenderAny = findViewById(R.id.btn_gender_any);
        btnGenderMale = findViewById(R.id.btn_gender_male);
        btnGenderFemale = findViewById(R.id.btn_gender_female);
        btnCountryAny = findViewById(R.id.btn_country_any);
        btnCountryGood = findViewById(R.id.btn_country_good);
        btnAgeAny = findViewById(R.id.btn_age_any);
        btnAge1 = findViewById(R.id.btn_age_1);
        btnAge2 = findViewById(R.id.btn_age_2);
        btnMemberAny = findViewById(R.id.btn_member_any);
        btnMemberGood = findViewById(R.id.btn_member_good);

        // A ToggleButton flips its own state before the click listener runs. Setting the state
        // explicitly keeps a free button checked even when it is tapped while already on.
        btnMemberAny.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnMemberAny.setChecked(true);
                btnMemberGood.setChecked(false);
            }
        });

        btnMemberGood.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Paid choices are checked only for purchased or subscribed users. Otherwise the
                // upgrade dialog opens and the self-toggle is undone, so the previous choice in
                // the group stays.
                if (AppPrefs.isPurchasedOrSubscribed(ChatFilterActivity.this)) {
                    btnMemberAny.setChecked(false);
                    btnMemberGood.setChecked(true);
                } else {
                    promptUpgrade();
                    btnMemberGood.setChecked(false);
                }


            }
        });

        btnAgeAny.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnAgeAny.setChecked(true);
                btnAge1.setChecked(false);
                btnAge2.setChecked(false);
            }
        });

        btnAge1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppPrefs.isPurchasedOrSubscribed(ChatFilterActivity.this)) {
                    btnAgeAny.setChecked(false);
                    btnAge1.setChecked(true);
                    btnAge2.setChecked(false);
                } else {
                    promptUpgrade();

                    btnAge1.setChecked(false);
                }


            }
        });

        btnAge2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppPrefs.isPurchasedOrSubscribed(ChatFilterActivity.this)) {
                    btnAgeAny.setChecked(false);
                    btnAge1.setChecked(false);
                    btnAge2.setChecked(true);
                } else {
                    promptUpgrade();
                    btnAge2.setChecked(false);
                }


            }
        });

        btnGenderAny.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnGenderAny.setChecked(true);
                btnGenderMale.setChecked(false);
                btnGenderFemale.setChecked(false);
            }
        });

        btnGenderMale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AppPrefs.isPurchasedOrSubscribed(ChatFilterActivity.this)) {
                    btnGenderAny.setChecked(false);
                    btnGenderMale.setChecked(true);
                    btnGenderFemale.setChecked(false);
                } else {
                    promptUpgrade();

                    btnGenderMale.setChecked(false);
                }


            }
        });

        btnGenderFemale.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppPrefs.isPurchasedOrSubscribed(ChatFilterActivity.this)) {
                    btnGenderAny.setChecked(false);
                    btnGenderMale.setChecked(false);
                    btnGenderFemale.setChecked(true);
                } else {

                    promptUpgrade();
                    btnGenderFemale.setChecked(false);
                }

            }
        });

        btnCountryAny.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnCountryAny.setChecked(true);
                btnCountryGood.setChecked(false);
            }
        });

        btnCountryGood.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppPrefs.isPurchasedOrSubscribed(ChatFilterActivity.this)) {
                    btnCountryAny.setChecked(false);
                    btnCountryGood.setChecked(true);
                } else {
                    promptUpgrade();
                    btnCountryGood.setChecked(false);
                }


            }
        });


        // The stored codes are restored after the listeners are attached. setChecked does not fire
        // click listeners, so restoring a paid choice never prompts an upgrade. A stored code
        // outside the known values leaves its group with no button checked.
        ChatPrefs chatPrefs = new ChatPrefs(this);

        btnGenderAny.setChecked(chatPrefs.getGender() == 2);
        btnGenderMale.setChecked(chatPrefs.getGender() == 0);
        btnGenderFemale.setChecked(chatPrefs.getGender() == 1);
        btnMemberAny.setChecked(chatPrefs.getMember() == 0);
        btnMemberGood.setChecked(chatPrefs.getMember() == 1);


        btnCountryAny.setChecked(chatPrefs.getCountry() == 0);
        btnCountryGood.setChecked(chatPrefs.getCountry() == 1);

        btnAgeAny.setChecked(chatPrefs.getAge() == 0);
        btnAge1.setChecked(chatPrefs.getAge() == 1);
        btnAge2.setChecked(chatPrefs.getAge() == 2);


        // Without a key the alert finishes the activity, and billing is never set up.
        String base64EncodedPublicKey = getString(R.string.base64EncodedPublicKey);
        if (base64EncodedPublicKey.equals("")) {
            showAlert("Base64 must not be empty", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return;
        }
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        // Setup is asynchronous. The inventory query starts only after it succeeds.
        billingHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                Log.d("ChatFilterActivity", "Setup finished.");
                if (!result.isSuccess()) {
                    showAlert("Problem setting up in-app billing: " + result, null);
                    return;
                }
                // Stops if onDestroy cleared the helper while setup was running.
                if (billingHelper == null)
                    return;

                Log.d("ChatFilterActivity", "Setup successful. Querying inventory.");
                billingHelper.queryInventoryAsync(inventoryListener);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors from dispose are ignored. Clearing the field makes any callback that is still
        // pending return early.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception e) {
            }
            billingHelper = null;
        }
    }

}
