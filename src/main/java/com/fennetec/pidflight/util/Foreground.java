/*
 * Counts resumed activities through the lifecycle callbacks, so a static check can tell whether
 * any of the app's activities is in front. init must run first: until it has registered the single
 * instance, isForeground reports false.
 */
package com.fennetec.pidflight.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps track of whether one of the app's activities is in front (resumed).
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance;

    /**
     * Raised on each resume and lowered on each pause, so it falls back to zero between the last
     * pause and the next resume.
     */
    private int resumedActivities;

    /**
     * Called once from PidFlightApplication.onCreate.
     */
    public static void init(Application application) {
        instance = new Foreground();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static boolean isForeground() {
        // False when init has not run, and false whenever no activity is resumed.
        return instance != null && instance.resumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause always follows a resume of the same activity, which keeps the count from going
        // below zero.
        resumedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
