/*
 * Shows and edits RaceFlight tuning values (PID gains, rates, expo and acro per axis) for a flight
 * controller reached over USB with MSP. doRead chains requests for API version, firmware version,
 * variant and board info, sending each only when the previous one's callback fires. It ends with a
 * custom "dump" request whose chunked responses fill the PidTuning. readSerialData parses every
 * incoming packet into the shared FC model and then refreshes the screen through updateUI on the
 * UI thread. doWrite copies the edit fields into the PidTuning, sends its messages followed by a
 * "save" command, and counts them as pending writes. isSerialWriting blocks reads and further
 * writes until every pending write has been answered, after which the values are read back.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.firmware.raceflight.FC;
import com.fennetec.pidflight.firmware.raceflight.PidTuning;
import com.fennetec.pidflight.serial.MspSerialData;
import com.fennetec.pidflight.serial.MspSerialProtocol;
import com.fennetec.pidflight.serial.SerialData;
import com.fennetec.pidflight.serial.UsbData;
import com.fennetec.pidflight.serial.UsbService;
import com.fennetec.pidflight.util.Sanitiser;
import com.fennetec.pidflight.util.Util;

import timber.log.Timber;

public class RaceflightFragment extends FlightControllerFragment {

    public static final String TAG = RaceflightFragment.class.getSimpleName();

    private ScrollView mFlightControllerSection;
    private LinearLayout mFlightControllerLoading;
    private EditText mPidPitchP;
    private EditText mPidPitchI;
    private EditText mPidPitchD;
    private EditText mPidRollP;
    private EditText mPidRollI;
    private EditText mPidRollD;
    private EditText mPidYawP;
    private EditText mPidYawI;
    private EditText mPidYawD;
    private EditText mRateRoll;
    private EditText mRatePitch;
    private EditText mRateYaw;
    private EditText mExpoRoll;
    private EditText mExpoPitch;
    private EditText mExpoYaw;
    private EditText mAcroRoll;
    private EditText mAcroPitch;
    private EditText mAcroYaw;
    /**
     * Set once the above-maximum firmware warning has been shown, so that warning appears only
     * once for this fragment instance even though updateUI runs after every packet.
     */
    private boolean isFirmwareVersionRead;
    /**
     * True from the first queued write until the last write is acknowledged; while set, doRead and
     * doWrite do nothing and MSP_RF_CUSTOM_IN responses are counted as acknowledgements instead of
     * being parsed as tuning data.
     */
    private boolean isSerialWriting;
    /**
     * Number of write messages sent but not yet answered; incremented in requestWriteMsp and
     * decremented once per MSP_RF_CUSTOM_IN response while writing.
     */
    private int pendingMspSerialWrites = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Reuses the betaflight menu resource; the info item is only made visible in landscape
        // orientation.
        inflater.inflate(R.menu.betaflight, menu);
        if (Util.isOrientationLandscape(activity)) {
            MenuItem menuInfo = menu.findItem(R.id.action_info);
            if (menuInfo != null) {
                menuInfo.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_info:
                showInfo();
                break;
            case R.id.action_disconnect:
                activity.doDisconnect();
                break;
            case R.id.action_read:
                // Passing true marks the read as user-initiated, so a missing USB connection is
                // reported instead of silently skipped.
                doRead(true);
                break;
            case R.id.action_write:
                doWrite();
                break;
            default:
                // Items not handled here fall through to the superclass, whose result decides
                // whether the event is consumed.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_raceflight, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFlightControllerLoading = (LinearLayout) findViewById(R.id.flightControllerLoading);
        mFlightControllerSection = (ScrollView) findViewById(R.id.flightControllerSection);
        mPidPitchP = (EditText) findViewById(R.id.pidPitchP);
        mPidPitchI = (EditText) findViewById(R.id.pidPitchI);
        mPidPitchD = (EditText) findViewById(R.id.pidPitchD);
        mPidRollP = (EditText) findViewById(R.id.pidRollP);
        mPidRollI = (EditText) findViewById(R.id.pidRollI);
        mPidRollD = (EditText) findViewById(R.id.pidRollD);
        mPidYawP = (EditText) findViewById(R.id.pidYawP);
        mPidYawI = (EditText) findViewById(R.id.pidYawI);
        mPidYawD = (EditText) findViewById(R.id.pidYawD);
        mRateRoll = (EditText) findViewById(R.id.rateRoll);
        mRatePitch = (EditText) findViewById(R.id.ratePitch);
        mRateYaw = (EditText) findViewById(R.id.rateYaw);
        mExpoRoll = (EditText) findViewById(R.id.expoRoll);
        mExpoPitch = (EditText) findViewById(R.id.expoPitch);
        mExpoYaw = (EditText) findViewById(R.id.expoYaw);
        mAcroRoll = (EditText) findViewById(R.id.acroRoll);
        mAcroPitch = (EditText) findViewById(R.id.acroPitch);
        mAcroYaw = (EditText) findViewById(R.id.acroYaw);

        // One listener shared by all fields: digits with a decimal point but no sign, so negative
        // values cannot be typed.
        KeyListener tuningKeyListener = DigitsKeyListener.getInstance(false, true);
        mPidPitchP.setKeyListener(tuningKeyListener);
        mPidPitchI.setKeyListener(tuningKeyListener);
        mPidPitchD.setKeyListener(tuningKeyListener);
        mPidRollP.setKeyListener(tuningKeyListener);
        mPidRollI.setKeyListener(tuningKeyListener);
        mPidRollD.setKeyListener(tuningKeyListener);
        mPidYawP.setKeyListener(tuningKeyListener);
        mPidYawI.setKeyListener(tuningKeyListener);
        mPidYawD.setKeyListener(tuningKeyListener);
        mRateRoll.setKeyListener(tuningKeyListener);
        mRatePitch.setKeyListener(tuningKeyListener);
        mRateYaw.setKeyListener(tuningKeyListener);
        mExpoRoll.setKeyListener(tuningKeyListener);
        mExpoPitch.setKeyListener(tuningKeyListener);
        mExpoYaw.setKeyListener(tuningKeyListener);
        mAcroRoll.setKeyListener(tuningKeyListener);
        mAcroPitch.setKeyListener(tuningKeyListener);
        mAcroYaw.setKeyListener(tuningKeyListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tuning is read again each time the fragment resumes.
        doRead();
    }

    @Override
    protected void doRead(boolean isUserAction) {
        // Reads are refused during a write because the dump responses and the write
        // acknowledgements share the same MSP code and would be miscounted.
        if (usbService != null && usbService.isUsbConnected() && !isSerialWriting) {
            // The form stays hidden behind the loading view until updateUI has a complete dump and
            // a supported version.
            mFlightControllerSection.setVisibility(View.GONE);
            mFlightControllerLoading.setVisibility(View.VISIBLE);

            // A new FC model is filled field by field by readSerialData as the responses below
            // arrive.
            setFc(new FC());
            // Request codes 1, 3, 2 and 4 one after another, then ask for a tuning dump
            usbService.requestMsp(new MspSerialData(MspSerialProtocol.MSP_API_VERSION),
                    new UsbService.UsbServiceCallback() {
                        @Override
                        public void onSerialReceivedData(SerialData serialData) {
                            usbService.requestMsp(new MspSerialData(MspSerialProtocol.MSP_FC_VERSION),
                                    new UsbService.UsbServiceCallback() {
                                        @Override
                                        public void onSerialReceivedData(SerialData serialData) {
                                            usbService.requestMsp(new MspSerialData(MspSerialProtocol.MSP_FC_VARIANT),
                                                    new UsbService.UsbServiceCallback() {
                                                        @Override
                                                        public void onSerialReceivedData(SerialData serialData) {
                                                            usbService.requestMsp(new MspSerialData(MspSerialProtocol.MSP_BOARD_INFO),
                                                                    new UsbService.UsbServiceCallback() {
                                                                        @Override
                                                                        public void onSerialReceivedData(SerialData serialData) {
                                                                            // The last request carries the ASCII bytes "dump";
                                                                            // the firmware answers with MSP_RF_CUSTOM_IN packets
                                                                            // handled in readSerialData, and no callback is
                                                                            // needed here.
                                                                            usbService.requestMsp(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, "dump".getBytes()));
                                                                        }
                                                                    });
                                                        }
                                                    });
                                        }
                                    });
                        }
                    });
        } else if (isUserAction) {
            activity.displayNotification("No USB connection", "Please try connecting the USB cable again.");
        }
    }

    @Override
    public void readSerialData(UsbData serialData) {
        if (serialData != null) {
            // The cast assumes every packet delivered to this fragment is an MSP packet.
            MspSerialData mspData = (MspSerialData) serialData;
            Timber.i(getString(R.string.timber_log_format), TAG, mspData.getCode() + ": " + mspData.getPayload());

            switch (mspData.getCode()) {
                case MspSerialProtocol.MSP_API_VERSION:
                    // Reads three bytes in order: the protocol version, then major and minor of
                    // the API; e.g. bytes 0, 1, 16 give protocol "0" and API "1.16.0".
                    getFc().setMspProtocolVersion(String.valueOf(mspData.read8()));
                    getFc().setApiVersion(String.valueOf(mspData.read8()) + "." + mspData.read8() + ".0");
                    break;
                case MspSerialProtocol.MSP_FC_VARIANT:
                    // The variant and board info objects parse their own fields from the packet.
                    getFc().getFcVariant().setMspData(mspData);
                    Timber.i(getString(R.string.timber_log_format), TAG, getFc().getFcVariant().toString());
                    break;
                case MspSerialProtocol.MSP_FC_VERSION:
                    // Three bytes read left to right as major, minor and patch; e.g. 3, 1, 0 give
                    // "3.1.0".
                    getFc().setFlightControllerVersion(String.valueOf(mspData.read8()) + "." + String.valueOf
                            (mspData.read8()) + "." + String.valueOf(mspData.read8()));
                    Timber.i(getString(R.string.timber_log_format), TAG, getFc().toString());
                    break;
                case MspSerialProtocol.MSP_BOARD_INFO:
                    getFc().getBoardInfo().setMspData(mspData);
                    Timber.i(getString(R.string.timber_log_format), TAG, getFc().getBoardInfo().toString());
                    break;
                case MspSerialProtocol.MSP_RF_CUSTOM_IN:
                    if (isSerialWriting) {
                        // Each pending write is acknowledged by one response
                        pendingMspSerialWrites--;

                        // The flag is cleared before doRead is posted, since doRead does nothing
                        // while isSerialWriting is true.
                        if (pendingMspSerialWrites == 0) {
                            isSerialWriting = false;

                            // The Snackbar and the re-read touch views, so they run on the UI
                            // thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(getView(), R.string.settings_write, Snackbar.LENGTH_SHORT).show();
                                    doRead();
                                }
                            });
                        }
                    } else if (mspData.getPayload().size() > 0) {
                        // Each non-empty chunk adds its values to the same PidTuning.
                        getFc().getPidTuning().setMspData(mspData);
                    } else {
                        // An empty payload ends the dump
                        getFc().getPidTuning().setMspInitialised(true);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar.make(getView(), R.string.settings_read, Snackbar.LENGTH_SHORT).show();
                            }
                        });
                    }

                    Timber.i(getString(R.string.timber_log_format), TAG, getFc().getPidTuning().toString());
                    break;
            }

            // Runs after every packet, including write acknowledgements; updateUI itself decides
            // whether enough data has arrived to show anything.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                    trackFirmware();
                }
            });
        }
    }

    @Override
    protected void doWrite() {
        // Writing requires a complete dump, firmware at or above the supported minimum and no
        // write already in progress; otherwise nothing happens and no message is shown.
        if (getFc() != null && getFc().getPidTuning().isMspInitialised()
                && getFc().getFlightControllerVersion().greaterThanOrEqualTo(FC.RACEFLIGHT_SUPPORTED_VERSION_MINIMUM)
                && !isSerialWriting) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_write_settings_title)
                    .content(R.string.dialog_write_settings_description)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Field values are copied into the model only after the user confirms,
                            // and only if a USB service exists.
                            if (usbService != null) {
                                PidTuning pidTuning = getFc().getPidTuning();
                                pidTuning.setRollP(Sanitiser.floatValue(mPidRollP.getText().toString()));
                                pidTuning.setRollI(Sanitiser.floatValue(mPidRollI.getText().toString()));
                                pidTuning.setRollD(Sanitiser.floatValue(mPidRollD.getText().toString()));
                                pidTuning.setPitchP(Sanitiser.floatValue(mPidPitchP.getText().toString()));
                                pidTuning.setPitchI(Sanitiser.floatValue(mPidPitchI.getText().toString()));
                                pidTuning.setPitchD(Sanitiser.floatValue(mPidPitchD.getText().toString()));
                                pidTuning.setYawP(Sanitiser.floatValue(mPidYawP.getText().toString()));
                                pidTuning.setYawI(Sanitiser.floatValue(mPidYawI.getText().toString()));
                                pidTuning.setYawD(Sanitiser.floatValue(mPidYawD.getText().toString()));

                                pidTuning.setRollRate(Sanitiser.floatValue(mRateRoll.getText().toString()));
                                pidTuning.setPitchRate(Sanitiser.floatValue(mRatePitch.getText().toString()));
                                pidTuning.setYawRate(Sanitiser.floatValue(mRateYaw.getText().toString()));
                                pidTuning.setRollExpo(Sanitiser.floatValue(mExpoRoll.getText().toString()));
                                pidTuning.setPitchExpo(Sanitiser.floatValue(mExpoPitch.getText().toString()));
                                pidTuning.setYawExpo(Sanitiser.floatValue(mExpoYaw.getText().toString()));
                                pidTuning.setRollAcro(Sanitiser.floatValue(mAcroRoll.getText().toString()));
                                pidTuning.setPitchAcro(Sanitiser.floatValue(mAcroPitch.getText().toString()));
                                pidTuning.setYawAcro(Sanitiser.floatValue(mAcroYaw.getText().toString()));

                                Timber.i(getString(R.string.timber_log_format), TAG, pidTuning.toString());

                                // Every message from the PidTuning and the trailing save go
                                // through requestWriteMsp, so e.g. 3 tuning messages plus save
                                // leave 4 pending writes and the re-read starts after the fourth
                                // response.
                                for (MspSerialData mspData : pidTuning.getMspData()) {
                                    requestWriteMsp(mspData);
                                }
                                // The save command is queued last, after all value messages.
                                requestWriteMsp(new MspSerialData(MspSerialProtocol.MSP_RF_CUSTOM_IN, "save".getBytes()));
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Sets the flag and the counter before sending, so a response that arrives quickly is already
     * counted as an acknowledgement.
     */
    private void requestWriteMsp(final MspSerialData mspSerialData) {
        isSerialWriting = true;
        pendingMspSerialWrites++;
        usbService.requestMsp(mspSerialData);
    }

    @Override
    protected void updateUI() {
        // Guards against runnables posted from readSerialData that run after the fragment is
        // detached, and against an FC not yet created.
        if (isAdded() && getFc() != null) {

            setHeader(R.color.colorHeaderRaceflightBackground, R.drawable.logo_raceflight, R.mipmap.ic_raceflight);
            // The header names are cleared on every update and set again below only once they are
            // known and the version is supported.
            setHeaderFlightControllerName(null);
            setHeaderPidControllerName(null);
            setHeaderBoardName(null);

            // Nothing is shown until the dump has finished and the firmware version has been
            // parsed.
            if (getFc().getPidTuning().isMspInitialised() && getFc().getFlightControllerVersion() != null) {
                // Below the minimum a notification is shown each time, and the loading view stays
                // up with the fields left unfilled.
                if (getFc().getFlightControllerVersion().lessThan(FC.RACEFLIGHT_SUPPORTED_VERSION_MINIMUM)) {
                    activity.displayNotification(getString(R.string.firmware_unsupported), String.format(getString(R
                            .string.firmware_version_not_supported), getFc().getFlightControllerVersion()
                            .toString(), FC.RACEFLIGHT_SUPPORTED_VERSION_MINIMUM.toString()));
                } else {
                    // Above the maximum the values are still shown, but a warning appears once.
                    if (!isFirmwareVersionRead && getFc().getFlightControllerVersion().greaterThan(FC.RACEFLIGHT_SUPPORTED_VERSION_MAXIMUM)) {
                        activity.displayNotification(getString(R.string.firmware_unsupported), String.format(getString(R
                                .string.firmware_version_not_supported_warning), getFc().getFlightControllerVersion
                                ()
                                .toString(), FC.RACEFLIGHT_SUPPORTED_VERSION_MAXIMUM.toString()));
                        isFirmwareVersionRead = true;
                    }

                    if (getFc().getFcVariant().getFcVariantName() != null && getFc().getFlightControllerVersion() !=
                            null) {
                        setHeaderFlightControllerName(getFc().getFcVariant().getFcVariantName() + " " + getFc()
                                .getFlightControllerVersion());
                    }
                    setHeaderPidControllerName("PID controller: RaceFlight");
                    if (getFc().getBoardInfo().getBoardName() != null) {
                        setHeaderBoardName("Board: " + getFc().getBoardInfo().getBoardName());
                    }

                    // updateUI runs after every received packet, so values typed into these fields
                    // are overwritten with the model's values whenever a packet arrives after the
                    // dump.
                    mPidRollP.setText(String.valueOf(getFc().getPidTuning().getRollP()));
                    mPidRollI.setText(String.valueOf(getFc().getPidTuning().getRollI()));
                    mPidRollD.setText(String.valueOf(getFc().getPidTuning().getRollD()));
                    mPidPitchP.setText(String.valueOf(getFc().getPidTuning().getPitchP()));
                    mPidPitchI.setText(String.valueOf(getFc().getPidTuning().getPitchI()));
                    mPidPitchD.setText(String.valueOf(getFc().getPidTuning().getPitchD()));
                    mPidYawP.setText(String.valueOf(getFc().getPidTuning().getYawP()));
                    mPidYawI.setText(String.valueOf(getFc().getPidTuning().getYawI()));
                    mPidYawD.setText(String.valueOf(getFc().getPidTuning().getYawD()));

                    mRateRoll.setText(String.valueOf(getFc().getPidTuning().getRollRate()));
                    mRatePitch.setText(String.valueOf(getFc().getPidTuning().getPitchRate()));
                    mRateYaw.setText(String.valueOf(getFc().getPidTuning().getYawRate()));
                    mExpoRoll.setText(String.valueOf(getFc().getPidTuning().getRollExpo()));
                    mExpoPitch.setText(String.valueOf(getFc().getPidTuning().getPitchExpo()));
                    mExpoYaw.setText(String.valueOf(getFc().getPidTuning().getYawExpo()));
                    mAcroRoll.setText(String.valueOf(getFc().getPidTuning().getRollAcro()));
                    mAcroPitch.setText(String.valueOf(getFc().getPidTuning().getPitchAcro()));
                    mAcroYaw.setText(String.valueOf(getFc().getPidTuning().getYawAcro()));

                    // Swaps the loading view for the filled form.
                    mFlightControllerLoading.setVisibility(View.GONE);
                    mFlightControllerSection.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected FC getFc() {
        // Narrows the inherited fc field to the RaceFlight model set in doRead.
        return (FC) fc;
    }

    /**
     * Reports the firmware name, version and board name (an empty string if the board is unknown)
     * once the FC reports itself initialised; it is called after every packet.
     */
    private void trackFirmware() {
        if (isAdded() && getFc().isInitialised()) {
            String firmwareBoard = "";
            if (getFc().getBoardInfo().getBoardName() != null) {
                firmwareBoard = getFc().getBoardInfo().getBoardName();
            }
            track(getString(R.string.firmware_raceflight), getFc().getFlightControllerVersion().toString(),
                    firmwareBoard);
        }
    }
}
