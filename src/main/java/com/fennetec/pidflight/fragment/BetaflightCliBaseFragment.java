/*
 * Gives CLI fragments the hosting MainActivity's UsbService, or null when detached, and sends text
 * commands newline-terminated as raw bytes.
 */
package com.fennetec.pidflight.fragment;

import android.support.v4.app.Fragment;

import com.fennetec.pidflight.MainActivity;
import com.fennetec.pidflight.serial.UsbService;

abstract class BetaflightCliBaseFragment extends Fragment {
    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    protected UsbService getUsbService() {
        return getMainActivity() != null ? getMainActivity().getUsbService() : null;
    }

    protected void sendCommand(String cmd) {
        getUsbService().requestRaw((cmd + "\n").getBytes());
    }
}
