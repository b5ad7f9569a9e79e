/*
 * Feeds a list view with AdItemView rows for a caller-owned list of AdEntry items, building a view
 * for fresh rows and rebinding recycled ones; a null list counts as empty.
 */
package com.elvetra.libs.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvetra.libs.entry.AdEntry;
import com.elvetra.libs.view.AdItemView;

import java.util.ArrayList;

public class AdAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<AdEntry> ads;


    public AdAdapter(Activity activity, ArrayList<AdEntry> adEntries) {
        this.activity = activity;
        this.ads = adEntries;
    }

    @Override
    public int getCount() {
        if (ads == null) {
            return 0;
        } else {
            return ads.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the AdEntry; getItemId returns the same number.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {

        AdEntry adEntry = ads.get(position);
        AdItemView itemView;
        if (convertView == null) {
            itemView = new AdItemView(activity, adEntry);
        } else {
            // Recycled rows are AdItemView because this adapter creates no other view type; bind
            // swaps in the new entry.
            itemView = (AdItemView) convertView;
            itemView.bind(adEntry);
        }
        return itemView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions 0 and ads.size()+1 are never enabled: with three ads, positions 0 and 4 are
        // disabled and 1 to 3 follow the default.
        if (getCount() == 0) return false;
        if (position == 0) return false;
        if (position == ads.size() + 1) return false;
        return super.isEnabled(position);
    }
}
