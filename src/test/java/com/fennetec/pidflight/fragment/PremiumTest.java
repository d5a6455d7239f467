/*
 * Checks the app without the full version. A purchase attempt from the main screen leaves the app
 * unpaid, still offering Premium, and shows the unpaid message. On a connected Betaflight board,
 * the Tune and CLI tabs hold a PremiumFeatureFragment with that feature's text and picture instead
 * of the feature.
 */
package com.fennetec.pidflight.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flightcontroller.SampleBoards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Premium without the full version: the billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    @Test
    public void purchaseAttemptEndsUnpaid() {
        TestApp app = new TestApp();
        // The Premium button is looked up on the main screen, before any board is connected.
        View premium = app.activity.findViewById(R.id.buttonPremium);
        assertEquals(View.VISIBLE, premium.getVisibility());
        premium.performClick();
        app.idle();
        // The flag stays false and the button stays visible, so the app still offers the purchase.
        assertFalse(PidFlightApplication.getInstance().isFullVersion());
        assertEquals(View.VISIBLE, premium.getVisibility());
        // TestApp.find searches the window's view tree for the text, which is how the unpaid
        // message is found.
        assertNotNull(TestApp.find(app.activity.getWindow().getDecorView(), app.activity.getString(R.string.billing_purchase_unpaid)));
        app.close();
    }

    @Test
    public void tuneAndCliTabsShowThePremiumFeature() {
        TestApp app = new TestApp();
        BetaflightFragment screen = app.connect(SampleBoards.betaflight(), BetaflightFragment.class);
        TabLayout tabs = screen.getView().findViewById(R.id.tabs);
        ViewPager pager = screen.getView().findViewById(R.id.viewPager);
        int[] descriptions = {R.string.premium_feature_tune_description, R.string.premium_feature_cli_description};
        int[] images = {R.drawable.premium_tunes, R.drawable.premium_cli};
        // Tabs 2 and 3 are Tune and CLI; index i picks the matching description and image from the
        // two arrays.
        for (int i = 0; i < 2; i++) {
            tabs.getTabAt(2 + i).select();
            app.idle();
            // The pager must follow the selected tab, or getItem below would check a page that is
            // not shown.
            assertEquals(2 + i, pager.getCurrentItem());
            Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2 + i);
            assertTrue(page instanceof PremiumFeatureFragment);
            assertEquals(app.activity.getString(descriptions[i]),
                    ((TextView) page.getView().findViewById(R.id.premiumFeatureDescription)).getText().toString());
            ImageView image = page.getView().findViewById(R.id.premiumFeatureImage);
            // The Robolectric shadow records which resource id the drawable came from, so the
            // right picture is checked without comparing bitmaps.
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        app.close();
    }
}
