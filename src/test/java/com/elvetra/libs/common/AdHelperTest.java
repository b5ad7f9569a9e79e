/*
 * Checks when AdHelper shows interstitials and banners, based on the open count and purchase state
 * kept by AppPrefs. The interstitial follows a load-then-show cycle, and each ad shown counts
 * toward today's total and restarts the open count. Buying turns off both kinds of ad.
 */
package com.elvetra.libs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elvetra.libs.ads2.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The interstitial is held in a static field, so it is cleared to keep an ad loaded by one
        // test from making the next show one at once.
        AdHelper.interstitialAd = null;
    }

    int shownToday() {
        return AppPrefs.getAdsShownToday(context);
    }

    @Test
    public void interstitialIsGatedByOpensAndLoadsBeforeItShows() {
        // Fewer opens than the threshold: no ad is due yet.
        AppPrefs.setOpenCount(context, 1);
        assertFalse(AppPrefs.shouldShowAd(context));

        // Four opens make an ad due, while one does not.
        AppPrefs.setOpenCount(context, 4);
        assertTrue(AppPrefs.shouldShowAd(context));
        // The first call only loads the ad.
        assertFalse(AdHelper.showInterstitial(context));
        assertEquals(0, shownToday());
        // The next one shows it, counts it and starts the open count again.
        assertTrue(AdHelper.showInterstitial(context));
        assertEquals(1, shownToday());
        assertFalse(AppPrefs.shouldShowAd(context));
        // Closing the ad loaded a fresh one, so the next due call shows again.
        assertTrue(AdHelper.showInterstitial(context));
        assertEquals(2, shownToday());
    }

    @Test
    public void buyerGetsNoInterstitialAndNoBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        parent.addView(container);
        // Without a purchase, loadBanner returns a banner and adds it to the visible container as
        // its only child.
        assertNotNull(AdHelper.loadBanner(activity, container));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());

        AppPrefs.setPurchased(context);
        assertFalse(AppPrefs.shouldShowAd(context));
        assertFalse(AdHelper.showInterstitial(context));
        assertNull(AdHelper.interstitialAd);
        assertNull(AdHelper.loadBanner(activity, container));
        // After buying, no banner is returned and the container's parent is hidden, not just the
        // container.
        assertEquals(View.GONE, parent.getVisibility());
    }
}
