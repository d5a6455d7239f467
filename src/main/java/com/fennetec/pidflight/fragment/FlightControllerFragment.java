package com.fennetec.pidflight.fragment;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fennetec.pidflight.MainActivity;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.events.FlightControllerEvent;
import com.fennetec.pidflight.firmware.common.AbstractFlightController;
import com.fennetec.pidflight.serial.UsbData;
import com.fennetec.pidflight.serial.UsbService;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Base of the screens MainActivity loads for a connected flight controller. MainActivity routes
 * the replies of the board to readSerialData; the child tabs reach the model through getFc.
 */
public abstract class FlightControllerFragment extends Fragment {
    public static final String TAG = FlightControllerFragment.class.getSimpleName();

    protected MainActivity activity;
    protected UsbService usbService;
    protected AbstractFlightController fc;

    private boolean isFlightControllerSupported;
    private String headerFlightControllerName;
    private String headerPidControllerName;
    private String headerBoardName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) getActivity();
        usbService = activity.getUsbService();
    }

    /**
     * The board's lines leave the header with the screen that showed them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setHeaderFlightControllerName(null);
        setHeaderPidControllerName(null);
        setHeaderBoardName(null);
    }

    /**
     * Looks a view up in this fragment's layout, once onCreateView has returned it.
     */
    protected View findViewById(@IdRes int id) {
        return getView().findViewById(id);
    }

    public abstract void readSerialData(UsbData serialData);

    protected abstract void doRead(boolean isUserAction);

    /**
     * Silent read: no notice when there is no connection.
     */
    protected void doRead() {
        doRead(false);
    }

    protected abstract void doWrite();

    protected abstract void updateUI();

    protected abstract AbstractFlightController getFc();

    protected void setFc(AbstractFlightController fc) {
        this.fc = fc;
    }

    public boolean isFlightControllerSupported() {
        return isFlightControllerSupported;
    }

    /**
     * Set once the controller's data has passed the version checks; the tabs then show it.
     */
    protected void setFlightControllerSupported(boolean flightControllerSupported) {
        isFlightControllerSupported = flightControllerSupported;
        if (flightControllerSupported) {
            EventBus.getDefault().post(new FlightControllerEvent(FlightControllerEvent.READY));
        }
    }

    protected void setHeader(@ColorRes int backgroundColor, @DrawableRes int logo, @DrawableRes int icon) {
        activity.setHeader(backgroundColor, logo, icon);
    }

    protected void setHeaderFlightControllerName(String name) {
        headerFlightControllerName = setHeaderText(R.id.headerFlightControllerName, name);
    }

    protected void setHeaderPidControllerName(String name) {
        headerPidControllerName = setHeaderText(R.id.headerPidControllerName, name);
    }

    protected void setHeaderBoardName(String name) {
        headerBoardName = setHeaderText(R.id.headerBoardName, name);
    }

    /**
     * A null text hides the header line.
     */
    private String setHeaderText(@IdRes int id, String text) {
        TextView textView = (TextView) activity.findViewById(id);
        textView.setText(text);
        textView.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return text;
    }

    /**
     * The header is hidden in landscape, so the Info menu item shows its lines in a dialog.
     */
    protected void showInfo() {
        StringBuilder info = new StringBuilder();
        for (String line : new String[] {headerFlightControllerName, headerPidControllerName, headerBoardName}) {
            if (line != null) {
                info.append(line).append("\n");
            }
        }
        activity.displayNotification(getString(R.string.app_name), info.toString().trim());
    }

    /**
     * No analytics service is served here, so the connected firmware is written to the log.
     */
    protected void track(String firmware, String version, String board) {
        Timber.i(getString(R.string.timber_log_format), TAG, "firmware: " + firmware + " " + version + ", board: " + board);
    }
}
