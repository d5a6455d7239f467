package com.fennetec.pidflight;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainScreenShowsConnectAndVersion() {
        // Starts the app as Android does: the service that MainActivity binds, then the launcher activity.
        MainActivity activity = new TestApp().activity;

        assertNotNull(activity.findViewById(R.id.connect));
        assertEquals("Version 2.2.8", ((TextView) activity.findViewById(R.id.appVersion)).getText().toString());
        assertTrue(activity.findViewById(R.id.connect).isEnabled());
    }
}
