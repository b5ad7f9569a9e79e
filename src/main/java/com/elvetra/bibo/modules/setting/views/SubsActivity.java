/*
 * Subscription screen offering three plans: bibo_m, bibo_3m and bibo_12m. onCreate renders the
 * rows at once and binds the Play billing service. On connection, SkuDetailsLoader feeds prices
 * into detailsHandler and PurchaseRestorer signals restoreHandler, and both handlers re-render the
 * rows through refreshOptions. Tapping a row not yet bought calls startPurchase, which launches
 * the buy flow with request code 1001; onActivityResult records the purchase. billingService is
 * null before connection and after disconnect, so each use checks for null or catches exceptions.
 */
package com.elvetra.bibo.modules.setting.views;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.elvetra.bibo.R;
import com.elvetra.bibo.modules.home.views.HomeActivity;
import com.elvetra.bibo.country.model.CountryItem;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.common.StorageUtil;
import com.elvetra.libs.ads2.AppPrefs;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubsActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Set on the main thread by billingConnection and read by the worker-thread tasks.
     */
    IInAppBillingService billingService = null;

    LinearLayout monthlyLayout, threeMonthLayout, yearLayout;

    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // If asInterface throws, the field stays null.
                billingService = IInAppBillingService.Stub.asInterface(service);
            } catch (Exception ex) {
            }

            //query details
            new Thread(new SkuDetailsLoader(SubsActivity.this)).start();

            //restore
            if (billingService != null) {
                // Only the restore needs a live service here. The details loader above starts
                // regardless; without a service it throws inside its own try and posts a null
                // result.
                new Thread(new PurchaseRestorer(SubsActivity.this)).start();
            }
        }
    };

    /**
     * Created during construction on the main thread, so its callback runs on the main looper.
     */
    Handler detailsHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Bundle skuDetails = (Bundle) msg.obj;
            int response;

            // A null obj means SkuDetailsLoader's call failed, so no prices are stored and the
            // rows are not refreshed.
            if (skuDetails == null) {
                return false;
            }

            response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                // Each DETAILS_LIST entry is a JSON string. Its price is saved under productId +
                // "_price", for example "bibo_m_price", in the "MY_REF" preferences. A malformed
                // entry is skipped without stopping the others.
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                skuDetails.get("DETAILS_LIST");

                for (String thisResponse : responseList) {
                    try {
                        JSONObject object = new JSONObject(thisResponse);
                        String pId = object.getString("productId");
                        String fly = object.getString("price");

                        SharedPreferences pres = getSharedPreferences("MY_REF", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pres.edit();
                        editor.putString(pId + "_price", fly);
                        editor.commit();
                    } catch (Exception ignored) {
                    }
                }
            }

            // Prices are saved even when the screen is closing; only the redraw is skipped.
            if (isFinishing()) {
                return false;
            }

            refreshOptions();

            return false;
        }
    });

    Handler restoreHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) {
                return false;
            }

            // PurchaseRestorer always sends what 1, so a dialog always follows a restore.
            // refreshOptions runs for any message.
            if (msg.what == 1) {
                //update vip
                if (HomeActivity.isSubscribed(SubsActivity.this)) {
                    StorageUtil.showMessageDialog(R.string.vip_package_restore_success, SubsActivity.this);
                } else {
                    StorageUtil.showMessageDialog(R.string.vip_package_restore_fail, SubsActivity.this);
                }
            }

            //show list
            refreshOptions();

            return false;
        }
    });

    @Override
    public void finish() {
        // Every exit path, including back and the toolbar home button, goes through here and plays
        // these transitions.
        super.finish();
        this.overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
    }

    private void startPurchase(String sId) {
        // A tap before the service connects is ignored silently.
        if (billingService == null) {
            return;
        }

        try {
            // The buy flow is launched only when a PendingIntent comes back with RESPONSE_CODE 0.
            // Its outcome returns to onActivityResult under request code 1001.
            Bundle result = billingService.getBuyIntent(3, getPackageName(), sId, "subs", "bibo_sub+9RzJ");

            PendingIntent pi = result.getParcelable("BUY_INTENT");

            if (pi != null
                    && result.getInt("RESPONSE_CODE") == 0) {
                // The three zeros are the flagsMask, flagsValues and extraFlags arguments of
                // startIntentSenderForResult.
                startIntentSenderForResult(pi.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled flow or missing data go straight to super.
        if (requestCode == 1001 && resultCode == RESULT_OK
                && data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            //consume prod
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // consumePurchase is a blocking service call, so it runs on its own thread
                        // alongside the UI update below. A null service throws and is swallowed.
                        billingService.consumePurchase(3, getPackageName(), purchaseData);
                    } catch (Exception ignored) {
                    }
                }
            }).start();

            try {
                // The purchase is recorded only when purchaseData parses and has a productId. Null
                // or malformed data throws and shows upgrade_fail instead.
                JSONObject jo = new JSONObject(purchaseData);
                String pId = jo.getString("productId");

                StorageUtil.showMessageDialog(R.string.upgrade_success, this);
                com.google.android.gms.ads.p.a_2.x(this, pId);
                AppPrefs.setPurchased(this);

                refreshOptions();
            } catch (Exception e) {
                //show message
                StorageUtil.showMessageDialog(R.string.upgrade_fail, this);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes, so the overridden finish animation applies.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppUtils.applyLanguage(AppPrefs.getLanguageCode(this), getResources());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subs);

        AppUtils.setStatusBarColor(this, getResources().getColor(R.color.status_bar));

        // Each plan row's view id doubles as its plan key in onPlanClicked.
        monthlyLayout = findViewById(R.id.ln_bibo_m);
        threeMonthLayout = findViewById(R.id.ln_bibo_3m);
        yearLayout = findViewById(R.id.ln_bibo_12m);

        //set back
        findViewById(R.id.upgradeBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //bind billing for inapp
        Intent service =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the service intent explicit, which bindService requires.
        service.setPackage("com.android.vending");
        bindService(service, billingConnection, BIND_AUTO_CREATE);

        // Rows are drawn before billing connects and drawn again when the handlers receive
        // results.
        refreshOptions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a row id to its SKU; any other id does nothing.
     */
    public void onPlanClicked(int lnId) {
        switch (lnId) {
            case R.id.ln_bibo_m:
                startPurchase("bibo_m");
                break;

            case R.id.ln_bibo_3m:
                startPurchase("bibo_3m");
                break;

            case R.id.ln_bibo_12m:
                startPurchase("bibo_12m");
                break;

            default:
        }
    }

    /**
     * One CountryItem is built per plan, combining localized labels with values from a_2.n and
     * a_2.r for the same SKU. bindOption then reads getCode, getFlag, getLabel and isSelected from
     * it.
     */
    private void refreshOptions() {
        if (isFinishing()) {
            return;
        }

        //get value
        String fly1 = com.google.android.gms.ads.p.a_2.n(this, "bibo_m");
        String fly2 = com.google.android.gms.ads.p.a_2.n(this, "bibo_3m");
        String fly3 = com.google.android.gms.ads.p.a_2.n(this, "bibo_12m");

        CountryItem item1 = new CountryItem(1, getString(R.string.upgrade_1_month), getString(R.string.upgrade_billed_m), fly1, com.google.android.gms.ads.p.a_2.r(SubsActivity.this, "bibo_m"));
        CountryItem item2 = new CountryItem(3, getString(R.string.upgrade_3_months), getString(R.string.upgrade_billed_3m), fly2, com.google.android.gms.ads.p.a_2.r(SubsActivity.this, "bibo_3m"));
        CountryItem item3 = new CountryItem(12, getString(R.string.upgrade_1_year), getString(R.string.upgrade_billed_12m), fly3, com.google.android.gms.ads.p.a_2.r(SubsActivity.this, "bibo_12m"));

        bindOption(item1, monthlyLayout);
        bindOption(item2, threeMonthLayout);
        bindOption(item3, yearLayout);
    }

    private void bindOption(CountryItem item, LinearLayout layout) {
        if (isFinishing()) {
            return;
        }

        TextView txtMonth = layout.findViewById(R.id.upgradeTxtMonth);
        TextView txtMonthPrice = layout.findViewById(R.id.upgradeTxtMonthPrice);
        TextView txtBuy = layout.findViewById(R.id.upgradeBtnBuy);
        TextView txtBilled = layout.findViewById(R.id.upgradeTxtDes);

        txtMonth.setText(item.getCode());
        txtMonthPrice.setText(item.getFlag());
        txtBilled.setText(item.getLabel());

        // A selected item is drawn as bought and gets no click listener in this call. Otherwise
        // the whole row becomes the purchase button.
        if (item.isSelected()) {
            txtBuy.setBackgroundResource(R.drawable.shape_transparent_box_upgrade);
            txtBuy.setText(R.string.upgrade_bought);
            txtBuy.setTextColor(getResources().getColor(R.color.app_price_color));
        } else {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the row layout itself, so its id is one of the ln_bibo_* ids.
                    onPlanClicked(v.getId());
                }
            });
        }
    }

}
