/*
 * Drives the subscription screen under Robolectric against PlayBillingStandIn, whose bound billing
 * service supplies prices, owned products and a purchase screen. setUp resets that shared static
 * state and routes the app's bind request to it before each test, so every test starts with no
 * owned plan and only a monthly price. open waits until both the restore dialog and the monthly
 * price have appeared. Tests then read the dialog text through message and per-plan labels through
 * planText.
 */
package com.elvetra.bibo.modules.setting.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.elvetra.bibo.R;
import com.elvetra.bibo.modules.home.views.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SubsActivityTest {
    /**
     * The application instance used by setUp's service routing and by the intents the tests build.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // reset has to run before setPrice and before any setOwned call a test makes, so that
        // owned products from an earlier test do not carry over.
        PlayBillingStandIn.reset();
        PlayBillingStandIn.setPrice("bibo_m", "$1.99");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayBillingStandIn.bindIntent(),
                PlayBillingStandIn.COMPONENT, PlayBillingStandIn.binder(app));
    }

    SubsActivity open() throws Exception {
        SubsActivity a = Robolectric.buildActivity(SubsActivity.class, new Intent(app, SubsActivity.class)).setup().get();
        // Loading ends with the restore result and the prices.
        for (int i = 0; i < 200 && (ShadowDialog.getLatestDialog() == null || planText(a, R.id.ln_bibo_m, R.id.upgradeTxtMonthPrice).isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle runs anything posted after the condition became true.
        ShadowLooper.idleMainLooper();
        return a;
    }

    static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * The label is looked up inside the given plan's row, because the rows share the same child
     * ids.
     */
    static String planText(SubsActivity a, int plan, int id) {
        return ((TextView) a.findViewById(plan).findViewById(id)).getText().toString();
    }

    @Test
    public void buyingEndsUnpaidWithTheFailDialogAndVipStaysLocked() throws Exception {
        SubsActivity a = open();
        assertEquals(app.getString(R.string.vip_package_restore_fail), message());
        assertEquals("$1.99", planText(a, R.id.ln_bibo_m, R.id.upgradeTxtMonthPrice));
        assertEquals(app.getString(R.string.upgrade_1_year), planText(a, R.id.ln_bibo_12m, R.id.upgradeTxtMonth));

        a.findViewById(R.id.ln_bibo_m).performClick();
        // The click starts an intent sender with request code 1001. Sending it starts the purchase
        // screen, whose result is then read back.
        ShadowActivity.IntentSenderRequest request = shadowOf(a).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        request.send();
        Intent buy = shadowOf(app).getNextStartedActivity();
        ShadowActivity store = shadowOf(Robolectric.buildActivity(PlayBillingStandIn.PurchaseScreen.class, buy).setup().get());
        // The purchase screen's result code and data are passed to onActivityResult by hand, the
        // way the platform would deliver them.
        a.onActivityResult(request.requestCode, store.getResultCode(), store.getResultIntent());

        assertEquals(app.getString(R.string.upgrade_fail), message());
        assertFalse(HomeActivity.isSubscribed(a));
        assertFalse(com.google.android.gms.ads.p.a_2.r(a, "bibo_m"));
        assertEquals(app.getString(R.string.upgrade_buy), planText(a, R.id.ln_bibo_m, R.id.upgradeBtnBuy));
    }

    @Test
    public void ownedPlanIsRestored() throws Exception {
        // Marks bibo_3m as owned before the screen opens, so restore reports success and only that
        // row reads as bought.
        PlayBillingStandIn.setOwned("bibo_3m");
        SubsActivity a = open();
        assertEquals(app.getString(R.string.vip_package_restore_success), message());
        assertEquals(app.getString(R.string.upgrade_bought), planText(a, R.id.ln_bibo_3m, R.id.upgradeBtnBuy));
        assertEquals(app.getString(R.string.upgrade_buy), planText(a, R.id.ln_bibo_m, R.id.upgradeBtnBuy));
        assertTrue(HomeActivity.isSubscribed(a));
        a.findViewById(R.id.upgradeBtnBack).performClick();
        assertTrue(a.isFinishing());
    }
}
