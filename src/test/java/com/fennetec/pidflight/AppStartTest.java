package com.fennetec.pidflight;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.widget.TextView;

import com.fennetec.pidflight.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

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

    /** The screen stays locked while the app runs, also in landscape on a device before API 18. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeIsLockedBeforeApi18() {
        MainActivity activity = new TestApp().activity;
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        try {
            Util.lockOrientation(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
