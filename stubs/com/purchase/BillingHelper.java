// Stands in for the in-app billing helper over Play billing (not here): it answers unpaid. Setup
// and the inventory query succeed with nothing owned; a purchase flow fails as billing unavailable.
// It checks no key or signature and sells nothing.
package com.purchase;

import android.app.Activity;
import android.content.Intent;

public class BillingHelper {
    /** Play billing's BILLING_UNAVAILABLE. */
    static final int BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Activity activity, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new BillingResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryListener listener) {
        listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnPurchaseFinishedListener listener, String developerPayload) {
        listener.onIabPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing unavailable"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
