package com.fennetec.pidflight.serial;

import com.fennetec.pidflight.TestApp;
import com.fennetec.pidflight.fragment.BetaflightFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flightcontroller.SampleBoards;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    @Test
    public void mspBoardOpensBetaflightScreen() {
        TestApp app = new TestApp();
        BetaflightFragment screen = app.connect(SampleBoards.betaflight(), BetaflightFragment.class);
        assertTrue(app.usbService.isMspProtocol());
        app.close();
    }
}
