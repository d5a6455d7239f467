package com.fennetec.pidflight;

import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.fennetec.pidflight.serial.UsbService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import flightcontroller.FlightController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does for a user who went through the intro and the changelog: the
 * service that MainActivity binds, then the launcher activity. Connect plugs in a stand-in board.
 */
public final class TestApp {
    public final UsbService usbService;
    public final MainActivity activity;
    private FlightController flightController;

    public TestApp() {
        PidFlightApplication.getInstance().firstRunCompleted();
        PidFlightApplication.getInstance().changelogCompleted();
        usbService = Robolectric.setupService(UsbService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UsbService.class), usbService.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Plugs the board in, presses Connect and waits for the screen of its kind.
     */
    public <T extends Fragment> T connect(FlightController board, final Class<T> screen) {
        flightController = board.plugIn();
        activity.findViewById(R.id.connect).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(screen());
            }
        });
        return screen.cast(screen());
    }

    public Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, at most 20 seconds.
     */
    public void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    public void close() {
        usbService.disconnect();
        if (flightController != null) {
            flightController.unplug();
        }
    }
}
