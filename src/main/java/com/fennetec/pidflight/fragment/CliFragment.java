package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennetec.pidflight.MainActivity;
import com.fennetec.pidflight.R;

/**
 * Premium CLI tab: enters the CLI of the board and brings up the protocol's CLI screen, as
 * MainActivity does for a board that is already in CLI mode when it connects.
 */
public class CliFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cli, container, false);

        view.findViewById(R.id.cliEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity.getUsbService() != null && activity.getUsbService().isUsbConnected()) {
                    activity.getUsbService().cliModeEnter();
                    activity.initFlightControllerUI();
                }
            }
        });

        return view;
    }
}
