/*
 * Shows a single ad, passed in as the serializable extra "item_show_ad", in a popup window that
 * can be left only through its two buttons. Close returns RESULT_CANCELED. The show button opens
 * the ad's package in the store and returns result code 1, so the caller can tell the two choices
 * apart. Back presses and touches outside the window are ignored.
 */
package com.elvetra.libs.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.common.AppUtils;
import com.elvetra.libs.entry.AdEntry;

public class PopupAdsActivity extends Activity {

    /**
     * Unlike AdsListActivity, no custom transition is set here.
     */
    @Override
    public void finish() {
        super.finish();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup_ads);
        // Touches outside the window do not close it, so the user has to choose one of the
        // buttons.
        setFinishOnTouchOutside(false);
        bannerView = findViewById(R.id.img_banner);
        ImageView imgLogo = findViewById(R.id.imagelogo);
        TextView appName = findViewById(R.id.appName);
        TextView desApp = findViewById(R.id.desApp);
        adEntry = (AdEntry) getIntent().getSerializableExtra("item_show_ad");
        // Without the extra, the layout stays unfilled and neither button gets a listener.
        if (adEntry == null) {
            return;
        }
        // getIcon and getBanner must not be null. Values of length 0 or 1 are treated as absent.
        // The icon value is appended directly to the host, while the banner name is appended under
        // the banner path.
        if (adEntry.getIcon().length() > 1) {
            com.elvetra.libs.AppUtils.loadImage(this, "http://download.example" + adEntry.getIcon(), imgLogo, null);
        }
        if (adEntry.getBanner().length() > 1) {
            com.elvetra.libs.AppUtils.loadImage(this, "http://download.example/ad/banner/" + adEntry.getBanner(), bannerView, null);
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
        appName.setText(adEntry.getAppname());
        desApp.setText(adEntry.getDes());
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();

            }
        });
        findViewById(R.id.btnShowAd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Code 1 keeps this choice distinct from RESULT_CANCELED (0) and RESULT_OK (-1).
                setResult(1);
                AppUtils.openAppInStore(PopupAdsActivity.this, adEntry.getPack());
                finish();

            }
        });


    }

    ImageView bannerView;
    /**
     * Replaced in onCreate by the extra, or by null when the extra is absent.
     */
    AdEntry adEntry = new AdEntry();

    /**
     * Left empty so the back key does nothing and the popup cannot be dismissed without a result.
     */
    @Override
    public void onBackPressed() {
    }

}
