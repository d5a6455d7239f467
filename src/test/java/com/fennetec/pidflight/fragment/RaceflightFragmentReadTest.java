package com.fennetec.pidflight.fragment;

import android.view.View;
import android.widget.TextView;

import com.fennetec.pidflight.MainActivity;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.TestApp;
import com.fennetec.pidflight.firmware.raceflight.FC;
import com.fennetec.pidflight.serial.MspSerialData;
import com.github.zafarkhaja.semver.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RaceflightFragmentReadTest {
    @Test
    public void versionRepliesFillTheFcAndAnEmptyTextReplyEndsTheDump() {
        MainActivity activity = new TestApp().activity;
        RaceflightFragment fragment = new RaceflightFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentPlaceholder, fragment).commitNow();
        fragment.setFc(new FC());

        fragment.readSerialData(new MspSerialData(1, new byte[] {0, 1, 31}));
        fragment.readSerialData(new MspSerialData(3, new byte[] {1, 9, 9}));
        fragment.readSerialData(new MspSerialData(151, "frkp=3.5\0".getBytes()));
        ShadowLooper.idleMainLooper();
        assertEquals("0", fragment.getFc().getMspProtocolVersion());
        assertEquals(Version.valueOf("1.31.0"), fragment.getFc().getApiVersion());
        assertEquals(Version.valueOf("1.9.9"), fragment.getFc().getFlightControllerVersion());
        assertFalse(fragment.getFc().getPidTuning().isMspInitialised());
        View section = fragment.getView().findViewById(R.id.flightControllerSection);
        assertEquals(View.GONE, section.getVisibility());

        fragment.readSerialData(new MspSerialData(151, new byte[0]));
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.getFc().getPidTuning().isMspInitialised());
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals("3.5", ((TextView) fragment.getView().findViewById(R.id.pidRollP)).getText().toString());
    }
}
