package com.fennetec.pidflight;

import android.content.ComponentName;
import android.widget.TextView;

import com.fennetec.pidflight.serial.UsbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainScreenShowsConnectAndVersion() {
        PidFlightApplication application = PidFlightApplication.getInstance();
        application.firstRunCompleted();
        UsbService service = Robolectric.setupService(UsbService.class);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, UsbService.class), service.onBind(null));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertNotNull(activity.findViewById(R.id.connect));
        assertEquals("Version 2.2.8", ((TextView) activity.findViewById(R.id.appVersion)).getText().toString());
        assertTrue(activity.findViewById(R.id.connect).isEnabled());
    }
}
