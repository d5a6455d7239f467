package com.fennetec.pidflight;

import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.fennetec.pidflight.serial.UsbService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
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
        this(Robolectric.setupService(UsbService.class));
    }

    /**
     * The same with the given service (made by Robolectric.setupService) as the one MainActivity binds.
     */
    public TestApp(UsbService service) {
        PidFlightApplication.getInstance().firstRunCompleted();
        PidFlightApplication.getInstance().changelogCompleted();
        usbService = service;
        bind(service);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Android's part of bindService: hands the service's binder to the application.
     */
    public static void bind(UsbService service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UsbService.class), service.onBind(null));
    }

    /**
     * Plugs the board in, presses Connect and waits for the screen of its kind.
     */
    public <T extends Fragment> T connect(FlightController board, Class<T> screen) {
        flightController = board.plugIn();
        activity.findViewById(R.id.connect).performClick();
        return waitForScreen(screen);
    }

    public <T extends Fragment> T waitForScreen(final Class<T> screen) {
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

    /**
     * Clicks the view and waits for the dialog it opens.
     */
    public MaterialDialog dialogOf(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        return waitForDialog(before);
    }

    /**
     * Waits until the latest dialog is showing and is not the one given (null: any), and returns it.
     */
    public MaterialDialog waitForDialog(final Dialog other) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest != other && latest.isShowing();
            }
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The snackbar texts in the window, in the order of the view tree.
     */
    public List<TextView> snackbars() {
        List<TextView> found = new ArrayList<>();
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view.getId() == android.support.design.R.id.snackbar_text) {
                found.add((TextView) view);
            }
        }
        return found;
    }

    /**
     * Waits for a snackbar with the text and returns it.
     */
    public View snackbar(final String text) {
        final List<View> found = new ArrayList<>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (TextView view : snackbars()) {
                    if (view.getText().toString().equals(text)) {
                        found.add((View) view.getParent());
                    }
                }
                return !found.isEmpty();
            }
        });
        return found.get(0);
    }

    /**
     * The view and all views below it, depth first.
     */
    public static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    /**
     * The first view in the tree that shows the text, or null.
     */
    public static TextView find(View root, CharSequence text) {
        for (View view : views(root)) {
            if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
                return (TextView) view;
            }
        }
        return null;
    }

    public void close() {
        usbService.disconnect();
        if (flightController != null) {
            flightController.unplug();
        }
    }
}
