/*
 * Shows a premium purchase button whose visibility follows the application's billing-enabled and
 * full-version flags. onCreateView creates the BillingClient and the button that later steps use,
 * so it must run before onStart, onActivityResult or a click. onStart, when billing is enabled,
 * sets the full-version flag from whether the owned purchases include SKU_FULL_VERSION, then
 * refreshes the button. A purchase result passes through onActivityResult to the client, then
 * reaches the listener in doPurchase, which stores the paid flag, refreshes the button and shows a
 * snackbar.
 */
package com.fennetec.pidflight.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.billing.BillingClient;

import timber.log.Timber;

/**
 * Offers the premium purchase on the main screen. The full-version flag follows what billing
 * reports: it is set from the owned purchases on start and from the end of each purchase attempt.
 */
public class BillingFragment extends Fragment {
    public static final String TAG = BillingFragment.class.getSimpleName();
    /**
     * The same product id is queried in onStart and bought in doPurchase, so both agree on which
     * purchase unlocks the full version.
     */
    public static final String SKU_FULL_VERSION = "full_version";

    private BillingClient mBillingClient;
    private Button mButtonPremium;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_billing, container, false);

        mBillingClient = new BillingClient();
        mButtonPremium = (Button) view.findViewById(R.id.buttonPremium);
        mButtonPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPurchase();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With billing disabled the query is skipped and the full-version flag keeps whatever
        // value the application already holds.
        if (PidFlightApplication.getInstance().isBillingEnabled()) {
            boolean owned = mBillingClient.queryPurchases().contains(SKU_FULL_VERSION);
            PidFlightApplication.getInstance().setFullVersion(owned);
        }
        updateUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The client returns true when the result was its own; only otherwise does the fragment's
        // default handling run.
        if (!mBillingClient.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void doPurchase() {
        mBillingClient.launchPurchase(getActivity(), SKU_FULL_VERSION,
            new BillingClient.PurchaseListener() {
                @Override
                public void onPurchaseFinished(String sku, boolean paid) {
                    Timber.i(getString(R.string.timber_log_format), TAG, "purchase " + sku + ": " + (paid ? "paid" : "unpaid"));
                    // An unpaid result stores false, so the flag can drop back to false even if it
                    // was set before.
                    PidFlightApplication.getInstance().setFullVersion(paid);
                    updateUI();
                    // The message is chosen by the same paid flag that was just stored.
                    Snackbar.make(getView(), paid ? R.string.billing_purchase_paid : R.string.billing_purchase_unpaid,
                        Snackbar.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * The purchase is offered only while billing is enabled and the full version is not set.
     */
    private void updateUI() {
        boolean offer = PidFlightApplication.getInstance().isBillingEnabled()
            && !PidFlightApplication.getInstance().isFullVersion();
        mButtonPremium.setVisibility(offer ? View.VISIBLE : View.GONE);
    }
}
