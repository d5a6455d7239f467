package flightcontroller;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennetec.pidflight.MainActivity;
import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.serial.UsbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does, with a stand-in flight controller plugged in,
 * presses Connect and prints what the screen shows:
 * mvn test -Dtest=Start -Dfc=msp|raceflight|cli|kiss|hid|none -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlightControllerUsbManager.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // a user who went through the intro already
        PidFlightApplication.getInstance().firstRunCompleted();

        // Android's part: the service that MainActivity binds
        UsbService usbService = Robolectric.setupService(UsbService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, UsbService.class), usbService.onBind(null));

        FlightController flightController = SampleBoards.create(System.getProperty("fc", "msp"));
        if (flightController != null) {
            flightController.plugIn();
        }

        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        settle(activity, usbService, false);
        activity.findViewById(R.id.connect).performClick();
        System.out.println(settle(activity, usbService, flightController != null));

        usbService.disconnect();
        if (flightController != null) {
            flightController.unplug();
        }
    }

    /**
     * Runs the main looper until the screen stays the same for three seconds, once connected where
     * a connection is awaited (at most a minute), and returns what it shows.
     */
    private static String settle(MainActivity activity, UsbService usbService, boolean connecting) throws InterruptedException {
        String screen = "";
        long unchangedSince = System.currentTimeMillis();
        long end = unchangedSince + 60000;
        while ((System.currentTimeMillis() - unchangedSince < 3000 || connecting && !usbService.isUsbConnected())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = screen(activity);
            if (!now.equals(screen)) {
                screen = now;
                unchangedSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return screen;
    }

    private static String screen(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentPlaceholder);
        StringBuilder text = new StringBuilder("Screen: ").append(fragment == null ? "none" : fragment.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
