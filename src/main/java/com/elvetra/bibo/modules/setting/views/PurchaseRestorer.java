/*
 * Runs on a worker thread that SubsActivity starts once the billing service connects. It asks the
 * service for owned subscriptions (API version 3, type "subs"). For every owned SKU it calls a_2.x
 * with that SKU and marks the app purchased in AppPrefs. In every case, including a thrown
 * exception, it ends by sending message 1 to restoreHandler, which reports the result and redraws
 * the plan rows.
 */
package com.elvetra.bibo.modules.setting.views;

import android.os.Bundle;

import com.elvetra.libs.ads2.AppPrefs;

import java.util.ArrayList;

class PurchaseRestorer implements Runnable {

    final SubsActivity activity;

    PurchaseRestorer(SubsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Bundle ownedItems = activity.billingService.getPurchases(3, activity.getPackageName(), "subs", null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            // Only code 0 reads the lists; any other code skips straight to the notification.
            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // The three lists are read by the same index. An empty list leaves purchase state
                // unchanged, so the handler later shows the failure dialog unless a subscription
                // is already recorded.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);

                    com.google.android.gms.ads.p.a_2.x(activity, sku);
                    AppPrefs.setPurchased(activity);
                }
            }

        } catch (Exception e) {

        }

        // This send sits outside the try, so restoreHandler is notified even after a failure.
        activity.restoreHandler.sendEmptyMessage(1);
    }
}
