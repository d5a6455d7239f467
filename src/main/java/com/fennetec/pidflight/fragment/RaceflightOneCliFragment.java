/*
 * Provides a text console for RaceFlight's command line over USB. onStart puts the activity's
 * UsbService into CLI mode. Each line confirmed in the command field is sent as a
 * RaceFlightCommand, and each reply is appended to the scrolling log on the UI thread. The exit
 * button either leaves CLI mode and disconnects or sends "save", depending on the dialog choice
 * and on whether CLI mode is active. The inherited read, write and update hooks are empty and
 * getFc returns null, so this fragment keeps no flight controller model.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.MainActivity;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.firmware.common.AbstractFlightController;
import com.fennetec.pidflight.serial.RaceFlightCommand;
import com.fennetec.pidflight.serial.UsbData;
import com.fennetec.pidflight.serial.UsbService;

public class RaceflightOneCliFragment extends FlightControllerFragment {

    public static final String TAG = RaceflightOneCliFragment.class.getSimpleName();

    /**
     * Set in onCreate from the hosting activity; getUsbService depends on it, so it is null before
     * onCreate.
     */
    protected MainActivity activity;
    @BindView(R.id.cliLogScrollView)
    ScrollView cliLogScrollView;
    @BindView(R.id.cliLog)
    TextView cliLog;
    @BindView(R.id.cliExit)
    Button cliExit;
    @BindView(R.id.cliCommand)
    EditText cliCommand;
    /**
     * Holds the ButterKnife bindings made in onCreateView so onDestroyView can release them.
     */
    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
    }

    @Override
    protected void doRead(boolean isUserAction) {
    }

    @Override
    public void readSerialData(final UsbData serialData) {
        // Replies are posted to the UI thread because they change views; each one is followed by a
        // blank line and the log is scrolled to the bottom so the newest reply stays visible.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast assumes every packet delivered to this fragment is a RaceFlightCommand.
                cliLog.append(((RaceFlightCommand) serialData).getData() + "\n\n");
                cliLogScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void doWrite() {
    }

    @Override
    protected void updateUI() {
    }

    @Override
    protected AbstractFlightController getFc() {
        return null;
    }

    public UsbService getUsbService() {
        return activity.getUsbService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the betaflight CLI layout, which supplies the bound log, exit button and command
        // field.
        View view = inflater.inflate(R.layout.fragment_betaflight_cli, container, false);

        unbinder = ButterKnife.bind(this, view);

        cliCommand.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action sends; the text is trimmed before sending and the field is
                // then cleared, so an empty line is still sent as an empty command.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendCommand(cliCommand.getText().toString().trim());
                    cliCommand.setText(null);
                }
                // Returning false leaves the action to the default editor handling as well.
                return false;
            }
        });

        cliExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without active CLI mode the dialog only reports that state and offers no exit or
                // save.
                if (getUsbService().isCliModeActive()) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.dialog_cli_exit_title)
                            .content(R.string.dialog_cli_exit_description)
                            .positiveText(R.string.exit)
                            .neutralText(R.string.save)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // CLI mode is turned off before disconnecting the USB service.
                                    getUsbService().setCliModeActive(false);
                                    getUsbService().disconnect();
                                }
                            })
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Save sends the command but keeps CLI mode and the connection
                                    // open.
                                    sendCommand("save");
                                }
                            })
                            .show();
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.dialog_cli_exit_title)
                            .content(R.string.dialog_cli_not_active)
                            .positiveText(R.string.ok)
                            .show();
                }
            }
        });

        ((MainActivity) getActivity()).setHeader(R.color.colorHeaderRaceflightBackground, R.drawable.logo_raceflight,
                R.mipmap.ic_raceflight);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings; the bound view fields must not be used after this.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();

        // CLI mode is entered each time the fragment starts, before any command can be typed.
        getUsbService().cliModeEnter();
    }

    private void sendCommand(String command) {
        getUsbService().requestRaceFlight(new RaceFlightCommand(command));
    }

}
