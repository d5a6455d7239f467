/*
 * STAND-IN: a plain stand-in for an app-store billing service, which is not rebuilt here. It sells
 * nothing and always answers UNPAID: a purchase attempt ends unpaid and a query of owned purchases
 * reports none. It has no switch to answer paid; tests that need the full version set it through
 * PidFlightApplication.setFullVersion(true) in test code.
 */
package com.fennetec.pidflight.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** Receives the end of a purchase attempt. */
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    /** The SKUs the user owns: none. */
    public List<String> queryPurchases() {
        return Collections.emptyList();
    }

    /** Starts no store screen; the attempt ends unpaid at once. */
    public void launchPurchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, false);
    }

    /** No store screen is started, so no activity result belongs to this client. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
