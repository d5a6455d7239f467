/*
 * Hosts the app's main screen: a header and toolbar plus one fragment slot that shows either a
 * placeholder or a firmware-specific flight controller screen. While resumed, it binds to
 * UsbService and registers itself as its listener. Connection events, delivered through
 * runOnUiThread, swap the fragment, and received data goes to the current flight controller
 * fragment or is posted raw on EventBus. onResume resets the UI to the placeholder before binding,
 * and onPause detaches the listener and unbinds. On a first run the activity hands over to the
 * intro screen and finishes.
 */
package com.fennetec.pidflight;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.fennetec.pidflight.events.SerialEvent;
import com.fennetec.pidflight.firmware.betaflight.models.FcVariant;
import com.fennetec.pidflight.fragment.BetaflightCliTabFragment;
import com.fennetec.pidflight.fragment.BetaflightFragment;
import com.fennetec.pidflight.fragment.BillingFragment;
import com.fennetec.pidflight.fragment.ChangelogDialogFragment;
import com.fennetec.pidflight.fragment.FlightControllerFragment;
import com.fennetec.pidflight.fragment.KissFragment;
import com.fennetec.pidflight.fragment.PlaceholderFragment;
import com.fennetec.pidflight.fragment.RaceflightFragment;
import com.fennetec.pidflight.fragment.RaceflightOneCliFragment;
import com.fennetec.pidflight.fragment.RaceflightOneFragment;
import com.fennetec.pidflight.serial.MspSerialData;
import com.fennetec.pidflight.serial.MspSerialProtocol;
import com.fennetec.pidflight.serial.SerialData;
import com.fennetec.pidflight.serial.UsbData;
import com.fennetec.pidflight.serial.UsbService;
import com.fennetec.pidflight.util.Util;

import org.greenrobot.eventbus.EventBus;

/**
 * Main UI for PIDFLIGHT.
 *
 */
public class MainActivity extends AppCompatActivity implements UsbService.UsbServiceListener, ServiceConnection {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Created once and reused by every resetUI. It also hosts the billing child fragment that
     * onActivityResult looks up.
     */
    private PlaceholderFragment placeholderFragment = new PlaceholderFragment();
    /**
     * Last fragment loaded through loadFlightControllerFragment. resetUI does not clear it, so
     * onSerialReceivedData relies on isVisible to skip a replaced fragment.
     */
    private FlightControllerFragment flightControllerFragment;

    private Toolbar toolbar;
    private LinearLayout mLogoHeader;
    private ImageView mLogo;

    private UsbService usbService;
    /**
     * Holds bindService's result so onPause only unbinds a binding that actually succeeded.
     */
    private boolean isUsbServiceBound;

    /**
     * Kept so displayNotification can tell whether a dialog is still on screen.
     */
    public MaterialDialog mNotificationDialog;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        usbService = ((UsbService.UsbBinder) service).getService();
        usbService.setUsbServiceListener(this);

        // Builds the flight controller UI straight away when the service already reports a
        // connection, instead of waiting for onSerialConnected.
        if (usbService.isUsbConnected()) {
            initFlightControllerUI();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        usbService.setUsbServiceListener(null);
        usbService = null;
    }

    @Override
    public void onSerialConnected() {
        // Replacing fragments touches views, so the work is posted to the UI thread rather than
        // run on the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initFlightControllerUI();
            }
        });
    }

    @Override
    public void onSerialReceivedData(UsbData serialData) {
        // Data is forwarded directly on the calling thread, and only to a visible flight
        // controller fragment; while the placeholder is showing it is dropped.
        if (flightControllerFragment != null && flightControllerFragment.isVisible()) {
            flightControllerFragment.readSerialData(serialData);
        }
    }

    @Override
    public void onSerialReceivedRawData(byte[] serialRawData) {
        // Raw bytes go to any EventBus subscriber, whichever fragment is loaded.
        EventBus.getDefault().post(new SerialEvent(serialRawData));
    }

    @Override
    public void onSerialDisconnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetUI();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On a first run the intro replaces this activity and the changelog branch is skipped, so
        // the changelog can still appear on a later launch.
        if (PidFlightApplication.getInstance().isFirstRun()) {
            startActivity(PidFlightIntro.createIntent(this));
            finish();
        } else if (PidFlightApplication.getInstance().isChangelog()) {
            // A widget colour of 0 means the theme set none, so the app accent colour is used
            // instead.
            int customColor = ThemeSingleton.get().widgetColor;
            if (customColor == 0) {
                customColor = ContextCompat.getColor(this, R.color.colorAccent);
            }

            ChangelogDialogFragment.create(false, customColor).show(getSupportFragmentManager(), "changelog");
            // Marked done as soon as it is shown, so each CHANGELOG_VERSION shows it only once
            // even if the dialog is dismissed early.
            PidFlightApplication.getInstance().changelogCompleted();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // These views must be bound before onResume, because resetUI there calls setHeader, which
        // uses toolbar, mLogoHeader and mLogo.
        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        mLogoHeader = (LinearLayout) findViewById(R.id.logoHeader);
        mLogo = (ImageView) findViewById(R.id.logo);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with unlockOrientation in onPause.
        Util.lockOrientation(this);

        // Shows the placeholder first, so nothing stale is visible until the service reports its
        // connection state.
        resetUI();

        Intent startService = new Intent(this, UsbService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. A false result leaves
        // isUsbServiceBound false, and onPause then skips unbinding.
        isUsbServiceBound = bindService(startService, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        Util.unlockOrientation(this);

        if (isUsbServiceBound) {
            // usbService is still null if onServiceConnected has not arrived yet. Clearing the
            // listener stops callbacks from reaching the paused activity.
            if (usbService != null) {
                usbService.setUsbServiceListener(null);
            }

            unbindService(this);
            isUsbServiceBound = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed only to the BillingFragment nested in the placeholder's child manager
        // and are ignored when it is absent. super is not called.
        BillingFragment billingFragment = (BillingFragment) placeholderFragment.getChildFragmentManager().findFragmentById(R.id.fragmentBilling);
        if (billingFragment != null) {
            billingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_help:
                startActivity(HelpActivity.createIntent(this));
                break;
            case R.id.action_settings:
                startActivity(SettingsActivity.createIntent(this));
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Returns false when the service is unbound or already connected; otherwise it returns what
     * findSerialPortDevice reports.
     */
    public boolean doConnect() {
        boolean success = false;
        if (usbService != null && !usbService.isUsbConnected()) {
            success = usbService.findSerialPortDevice();
        }
        return success;
    }

    public void doDisconnect() {
        if (usbService != null && usbService.isUsbConnected()) {
            // Disconnects only after the user confirms. This method does not reset the UI; that is
            // done by onSerialDisconnected.
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_disconnect_flight_controller_title)
                    .content(R.string.dialog_disconnect_flight_controller_description)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            usbService.disconnect();
                        }
                    })
                    .show();
        }
    }

    public void displayNotification(String title, String text) {
        // Only one notification is shown at a time; calls made while one is open are dropped, not
        // queued.
        if (mNotificationDialog == null || !mNotificationDialog.isShowing()) {
            mNotificationDialog = new MaterialDialog.Builder(this)
                    .title(title)
                    .content(text)
                    .positiveText("OK")
                    .show();
        }
    }

    public void resetUI() {
        setHeader(R.color.colorHeaderPidflightBackground, R.drawable.logo_pidflight, android.R.color.transparent);
        showHeader(true);
        loadFragment(placeholderFragment);
    }

    public void setHeader(@ColorRes int backgroundColor, @DrawableRes int logo, @DrawableRes int icon) {
        toolbar.setBackgroundColor(getResources().getColor(backgroundColor));

        // In landscape the header is hidden and the icon goes into the action bar. In portrait the
        // header shows the logo and the action bar icon is cleared.
        if (Util.isOrientationLandscape(this)) {
            showHeader(false);
            getSupportActionBar().setIcon(icon);
        } else {
            mLogoHeader.setBackgroundColor(getResources().getColor(backgroundColor));
            mLogo.setImageDrawable(getResources().getDrawable(logo));
            showHeader(true);
            getSupportActionBar().setIcon(android.R.color.transparent);
        }
    }

    public void showHeader(boolean visible) {
        mLogoHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void initFlightControllerUI() {
        // Chooses the screen by protocol. MSP with CLI active loads the CLI tab through
        // loadFragment, so it never becomes flightControllerFragment. Other MSP connections first
        // query the FC variant. KISS and RaceFlight One load their own fragments, with a CLI
        // variant for the latter. Any other protocol leaves the placeholder in place.
        if (usbService.isMspProtocol()) {
            if (usbService.isCliModeActive()) {
                loadFragment(new BetaflightCliTabFragment());
            } else {
                // Asynchronous: the fragment is picked when the variant reply arrives. Betaflight,
                // Cleanflight and Butterflight share BetaflightFragment, Raceflight gets
                // RaceflightFragment, and any other variant keeps the placeholder.
                usbService.requestMsp(new MspSerialData(MspSerialProtocol.MSP_FC_VARIANT), new UsbService.UsbServiceCallback() {
                    @Override
                    public void onSerialReceivedData(SerialData serialData) {
                        FcVariant fcVariant = new FcVariant();
                        fcVariant.setMspData((MspSerialData) serialData);

                        if (fcVariant.isBetaflight() || fcVariant.isCleanflight() || fcVariant.isButterflight()) {
                            loadFlightControllerFragment(new BetaflightFragment());
                        } else if (fcVariant.isRaceflight()) {
                            loadFlightControllerFragment(new RaceflightFragment());
                        }
                    }
                });
            }
        } else if (usbService.isKissProtocol()) {
            loadFlightControllerFragment(new KissFragment());
        } else if (usbService.isRaceFlightOneProtocol()) {
            if (usbService.isCliModeActive()) {
                loadFlightControllerFragment(new RaceflightOneCliFragment());
            } else {
                loadFlightControllerFragment(new RaceflightOneFragment());
            }
        }
    }

    /**
     * Keeping this reference is what lets onSerialReceivedData deliver data to the new screen.
     */
    private void loadFlightControllerFragment(FlightControllerFragment fragment) {
        this.flightControllerFragment = fragment;
        loadFragment(fragment);
    }

    private void loadFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace keeps exactly one fragment in the slot.
        ft.replace(R.id.fragmentPlaceholder, fragment);
        // Allowing state loss avoids an exception when a service callback arrives after state was
        // saved, at the cost of the change possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    public UsbService getUsbService() {
        return usbService;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
