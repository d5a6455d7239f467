/*
 * Drives a KISS flight-controller session: it requests the board's settings over USB, stores the
 * reply in a fresh FC model, and hosts the PID and Tune tabs that read that model. Serial replies
 * arrive in readSerialData, which updates the model, posts a SerialEvent so the tabs redraw, and
 * then runs updateUI and trackFirmware on the UI thread. updateUI checks the firmware version and
 * sets the shared supported flag, which gates doWrite and the PID tab's display. A write is
 * confirmed by a SET_SETTINGS reply, which starts a fresh read.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.adapter.ViewPagerAdapter;
import com.fennetec.pidflight.events.SerialEvent;
import com.fennetec.pidflight.firmware.kiss.models.FC;
import com.fennetec.pidflight.serial.KissSerialData;
import com.fennetec.pidflight.serial.KissSerialProtocol;
import com.fennetec.pidflight.serial.UsbData;
import com.fennetec.pidflight.util.Util;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class KissFragment extends FlightControllerFragment {
    // TAG
    public static final String TAG = KissFragment.class.getSimpleName();

    /**
     * Bound by ButterKnife in onCreateView and released through the unbinder in onDestroyView, so
     * they are only usable while the view exists.
     */
    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.viewPager) ViewPager viewPager;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    /* Menu */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.betaflight, menu);

        // The info action is only made visible in landscape. The null check covers a menu resource
        // that has no such item.
        if (Util.isOrientationLandscape(activity)) {
            MenuItem menuInfo = menu.findItem(R.id.action_info);
            if (menuInfo != null) {
                menuInfo.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any handled action is reported as consumed. Unknown ids fall through to the superclass
        // so it can handle them.
        boolean consume = true;
        switch (item.getItemId()) {
            case R.id.action_disconnect:
                activity.doDisconnect();
                break;
            case R.id.action_info:
                showInfo();
                break;
            case R.id.action_read:
                // true marks this as a user request, so a missing USB connection shows a
                // notification instead of failing silently.
                doRead(true);
                break;
            case R.id.action_write:
                doWrite();
                break;
            default:
                consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kiss, container, false);
        unbinder = ButterKnife.bind(this, view);

        setupTabs();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views so they do not outlive the view hierarchy.
        unbinder.unbind();
    }

    private void setupTabs() {
        // The child fragment manager ties the tab fragments to this fragment, which lets
        // KissPidFragment reach it through getParentFragment.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // Add PID fragment
        viewPagerAdapter.addFragment(new KissPidFragment(), getString(R.string.tab_pid));

        // Tune fragment
        if (PidFlightApplication.getInstance().isFullVersion()) {
            // Tab positions are fixed: PID is index 0 and Tune is index 1. Builds without the full
            // version get a premium placeholder at index 1 so the tab count stays the same.
            viewPagerAdapter.addFragment(new TuneFragment(), getString(R.string.tab_tune));
        } else {
            viewPagerAdapter.addFragment(
                    PremiumFeatureFragment.newInstance(getString(R.string.premium_feature_tune_description), R.drawable.premium_tunes),
                    getString(R.string.tab_tune));
        }

        viewPager.setAdapter(viewPagerAdapter);

        tabLayout.setTabTextColors(ContextCompat.getColorStateList(getActivity(), R.color.tab_selector));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.indicator));
        tabLayout.setupWithViewPager(viewPager);

        // Moves the pager to the tapped tab's position. Reselecting or leaving a tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // no-op
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // no-op
            }
        });
    }

    @Override
    public void readSerialData(final UsbData serialData) {
        // A null reply is ignored. Any other reply is treated as KISS data, and all UI work is
        // posted through runOnUiThread.
        if (serialData != null) {
            KissSerialData kissData = (KissSerialData) serialData;
            Timber.i(getString(R.string.timber_log_format), TAG, kissData.getCode() + ": " + kissData.getPayload());

            switch (kissData.getCode()) {
                // The board confirmed a write, so the settings are read back and the screen shows
                // what was actually stored.
                case KissSerialProtocol.SET_SETTINGS:
                    // Settings written, read them back
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Snackbar.make(getView(), R.string.settings_write, Snackbar.LENGTH_SHORT).show();
                            doRead();
                        }
                    });
                    break;
                case KissSerialProtocol.GET_SETTINGS:
                    // Fills the FC that doRead created with the received settings. The later
                    // updateUI then depends on the data being stored here first.
                    getFc().getSettings().setKissData(kissData);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Snackbar.make(getView(), R.string.settings_read, Snackbar.LENGTH_SHORT).show();
                        }
                    });
                    break;
                default:
                    break;
            }

            // Posted for every non-null reply, whatever its code, so subscribed tabs such as
            // KissPidFragment redraw from the model.
            EventBus.getDefault().post(new SerialEvent());

            // Runs after the event is posted, so the version checks and header update see the same
            // model the tabs just read.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    updateUI();
                    trackFirmware();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        doRead();
    }

    @Override
    protected void doRead(boolean isUserAction) {
        // Each read replaces the model with a new FC before requesting GET_SETTINGS, so the reply
        // fills an empty model rather than merging into old values. If there is no connection and
        // the read was automatic, such as from onResume, nothing happens.
        if (usbService != null && usbService.isUsbConnected()) {
            setFc(new FC());
            usbService.requestKiss(new KissSerialData(KissSerialProtocol.GET_SETTINGS));
        } else {
            if (isUserAction) {
                activity.displayNotification("No USB connection", "Please try connecting the USB cable again.");
            }
        }
    }

    @Override
    protected void doWrite() {
        // Writing needs the supported flag from updateUI and an activated board. The confirmed
        // dialog then sends the current setting's KISS data, including any edits made in the PID
        // tab.
        if (isFlightControllerSupported()) {
            if (!getFc().getSettings().getSetting().isActivated()) {
                activity.displayNotification("KISS activation", "Please activate your KISS flight controller with the KISS FC configurator before using PIDflight to change settings.");
            } else {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_write_settings_title)
                        .content(R.string.dialog_write_settings_description)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // If the service is gone by the time the user confirms, nothing is
                                // sent.
                                if (usbService != null) {
                                    Timber.i(getString(R.string.timber_log_format), TAG, getFc().getSettings().toString());
                                    usbService.requestKiss(getFc().getSettings().getSetting().getKissData());
                                }
                            }
                        })
                        .show();
            }
        }
    }

    /* Updating the screen */
    @Override
    protected void updateUI() {
        // Runs only when attached and the model is initialised. Example: with a version below
        // KISS_SUPPORTED_VERSION_MINIMUM, only a notification is shown and the supported flag
        // stays unset, so doWrite and the PID tab stay inactive. With a version above the maximum,
        // a warning is shown the first time only, because after that the flag is already set, and
        // setup continues.
        if (isAdded() && getFc() != null && getFc().isInitialised()) {
            // Version control
            if (getFc().getSettings().getSetting().getVersion() < FC.KISS_SUPPORTED_VERSION_MINIMUM) {
                activity.displayNotification(getString(R.string.firmware_unsupported),
                        String.format(getString(R.string.firmware_version_not_supported), getFc().getSettings().getSetting().getVersionName(), FC.getVersionName(FC.KISS_SUPPORTED_VERSION_MINIMUM)));
            } else {
                // Checking the flag first stops the too-new warning from repeating on every later
                // serial reply.
                if (!isFlightControllerSupported()) {
                    // Warn about versions newer than 111
                    if (getFc().getSettings().getSetting().getVersion() > FC.KISS_SUPPORTED_VERSION_MAXIMUM) {
                        activity.displayNotification(getString(R.string.firmware_unsupported),
                                String.format(getString(R.string.firmware_version_not_supported_warning), getFc().getSettings().getSetting().getVersionName(), FC.getVersionName(FC.KISS_SUPPORTED_VERSION_MAXIMUM)));
                    }
                }

                // Supported from here
                setFlightControllerSupported(true);

                // Update header
                setHeader(R.color.colorHeaderKissBackground, R.drawable.logo_kiss, R.mipmap.ic_kiss);
                // Gives the tab strip the same KISS header colour as the header set above.
                tabLayout.setBackgroundColor(getResources().getColor(R.color.colorHeaderKissBackground));

                setHeaderFlightControllerName("KISS " + getFc().getSettings().getSetting().getFirmwareVersionName());
                // Example: serial 1234 on an activated board reads "S/N: 1234 (activated)".
                setHeaderBoardName("S/N: " + getFc().getSettings().getSetting().getSerialNumber() + (getFc().getSettings().getSetting().isActivated() ? " (activated)" : " (not activated)"));
                // Passing null clears the PID controller name, since no value is shown for KISS
                // here.
                setHeaderPidControllerName(null);

                if (!getFc().getSettings().getSetting().isActivated()) {
                    activity.displayNotification("KISS activation", "Please activate your KISS flight controller with the KISS FC configurator before using PIDflight to change settings.");
                }
            }
        }
    }

    @Override
    protected FC getFc() {
        // The shared fc field is cast to the KISS model. This matches doRead, which is where this
        // class sets it.
        return (FC) this.fc;
    }

    private void trackFirmware() {
        // Reports the firmware version name once the model is initialised, and only while the
        // fragment is attached.
        if (isAdded() && getFc().isInitialised()) {
            track(getString(R.string.firmware_kiss), getFc().getSettings().getSetting().getVersionName(), "KISSFC");
        }
    }
}
