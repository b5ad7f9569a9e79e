/*
 * A row view inflated from ad_list_item into itself. bind fills the name, description and icon
 * from an AdEntry and can be called again to reuse the row for another entry. The view is its own
 * click listener and opens the store page for the bound entry's package.
 */
package com.elvetra.libs.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetra.bibo.R;
import com.elvetra.libs.AppUtils;
import com.elvetra.libs.entry.AdEntry;

/**
 * One row of the other-apps list: icon, name and description. A tap opens the app's store page.
 */
public class AdItemView extends LinearLayout implements View.OnClickListener {
    final Activity activity;
    AdEntry adEntry;
    final ImageView imgIcon;
    final TextView txtName;
    final TextView txtDes;

    public AdItemView(Activity activity, AdEntry adEntry) {
        super(activity);
        this.activity = activity;
        // With attachToRoot true, the layout's children are placed inside this LinearLayout, so
        // the findViewById calls below find them.
        LayoutInflater.from(activity).inflate(R.layout.ad_list_item, this, true);
        imgIcon = findViewById(R.id.imgIcon);
        txtName = findViewById(R.id.txtName);
        txtDes = findViewById(R.id.txtDes);
        setOnClickListener(this);
        bind(adEntry);
    }

    public void bind(AdEntry adEntry) {
        this.adEntry = adEntry;
        txtName.setText(adEntry.getAppname());
        txtDes.setText(adEntry.getDes());
        // An icon value of 0 or 1 characters counts as no icon. The image is then cleared, so a
        // reused row does not keep the previous entry's icon.
        if (adEntry.getIcon().length() > 1) {
            // The icon value is a path that is appended to a fixed host prefix before loading.
            AppUtils.loadImage(activity, "http://download.example" + adEntry.getIcon(), imgIcon, null);
        } else {
            imgIcon.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View view) {
        // adEntry is read at tap time, so after a rebind the tap opens the newest entry's package.
        com.elvetra.libs.common.AppUtils.openAppInStore(activity, adEntry.getPack());
    }
}
