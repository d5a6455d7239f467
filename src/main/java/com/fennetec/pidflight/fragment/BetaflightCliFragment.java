/*
 * Shows an interactive serial console. Typed lines and the exit button both pass through
 * processCommand. Every input except "exit" is written to the device through sendCommand. Raw
 * serial data arriving as SerialEvents is appended to the log and scrolled into view. CLI mode is
 * entered each time the fragment starts. It is marked inactive again only after an exit command
 * has been sent and a 250 ms delay has passed. Leaving goes through a dialog that can send "save"
 * first.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import com.fennetec.pidflight.events.SerialEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BetaflightCliFragment extends BetaflightCliBaseFragment {
    public static final String TAG = BetaflightCliFragment.class.getSimpleName();

    @BindView(R.id.cliLogScrollView)    ScrollView cliLogScrollView;
    @BindView(R.id.cliLog)              TextView cliLog;
    @BindView(R.id.cliCommand)          EditText cliCommand;
    @BindView(R.id.cliExit)             Button cliExit;

    protected MainActivity activity;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_betaflight_cli, container, false);
        unbinder = ButterKnife.bind(this, view);

        cliCommand.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME "done" action or on a hardware Enter key-down. The key-up of
                // the same press is ignored, so one press sends once. The text is trimmed before
                // dispatch and the field is cleared afterwards. Returning false lets the default
                // editor handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    processCommand(cliCommand.getText().toString().trim());
                    cliCommand.setText(null);
                }
                return false;
            }
        });

        cliExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit button follows the same path as typing "exit", so both open the same
                // dialog.
                processCommand("exit");
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment subscribes before cliModeEnter is called, so the subscriber is in place
        // before the device's response to entering CLI mode arrives.
        EventBus.getDefault().register(this);
        getUsbService().cliModeEnter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This only unsubscribes. Stopping the fragment does not send exit or clear the CLI mode
        // flag.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it writes to views. Only SERIAL_RAW_DATA events are shown.
     * Bytes are decoded with the platform default charset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSerialEvent(SerialEvent event) {
        if (event.type == SerialEvent.SERIAL_RAW_DATA) {
            cliLog.append(new String(event.serialRawData));
            cliLogScrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * When CLI mode is active, a three-way dialog offers exit, save-and-exit, or cancel. Cancel
     * has no callback, so nothing is sent. When CLI mode is inactive, the user only gets an
     * information dialog and no command goes out.
     */
    private void doExit() {
        if (getMainActivity().getUsbService().isCliModeActive()) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_cli_exit_title)
                    .content(R.string.dialog_cli_exit_description)
                    .positiveText(R.string.exit)
                    .neutralText(R.string.save_exit)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            sendCommandExit();
                        }
                    })
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // "save" is written before "exit", so the device receives them in that
                            // order.
                            sendCommand("save");
                            sendCommandExit();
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

    /**
     * Only the exact string "exit" is intercepted. Because typed input is trimmed first, " exit "
     * also matches, but "EXIT" is sent to the device unchanged. An empty line goes out as just a
     * newline.
     */
    private void processCommand(String cmd) {
        switch (cmd) {
            case "exit":
                doExit();
                break;
            default:
                sendCommand(cmd);
                break;
        }
    }

    /**
     * The Handler binds to the calling thread's looper. Here that is the UI thread, since the
     * method is reached from dialog callbacks. The flag therefore flips on the main thread.
     */
    private void sendCommandExit() {
        sendCommand("exit");
        // Mark CLI mode as inactive after a short delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guard for service already null.
                if (getUsbService() != null) {
                    getUsbService().setCliModeActive(false);
                }
            }
        }, 250);
    }
}
