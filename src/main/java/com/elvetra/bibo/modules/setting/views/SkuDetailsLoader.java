/*
 * Worker-thread task that asks the billing service for details of the three subscription SKUs. It
 * hands the resulting Bundle to detailsHandler on the main thread. When the call throws, the
 * message is still sent, with a null obj that the handler ignores.
 */
package com.elvetra.bibo.modules.setting.views;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

class SkuDetailsLoader implements Runnable {

    final SubsActivity activity;

    SkuDetailsLoader(SubsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Bundle querySkus;
        ArrayList<String> skuArr = new ArrayList<String>();

        // These IDs are the same three that startPurchase and refreshOptions use.
        skuArr.add("bibo_m");
        skuArr.add("bibo_3m");
        skuArr.add("bibo_12m");

        // The message is taken before the try, so a send always happens.
        Message msg = activity.detailsHandler.obtainMessage();

        try {
            querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuArr);

            Bundle skuDetails = activity.billingService.getSkuDetails(3, activity.getPackageName(), "subs", querySkus);
            msg.obj = skuDetails;
        } catch (Exception e) {

        }

        activity.detailsHandler.sendMessage(msg);
    }
}
