/*
 * Process-wide singleton, created before any activity, that sets up logging, crash reporting, the
 * greenDAO database session, default shared preferences and foreground tracking, then starts
 * UsbService. Activities reach its preferences and DAO session through getInstance. The first-run
 * and changelog flags are preference keys that include a version number, so raising that number
 * makes the flag read as unset again.
 */
package com.fennetec.pidflight;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fennetec.pidflight.database.DaoMaster;
import com.fennetec.pidflight.database.DaoSession;
import com.fennetec.pidflight.serial.UsbService;
import com.fennetec.pidflight.util.FileLoggingTree;
import com.fennetec.pidflight.util.Foreground;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.greenrobot.greendao.database.Database;

import timber.log.Timber;

public class PidFlightApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the Application has been created.
     */
    private static PidFlightApplication application;

    /**
     * Part of the preference key, so raising 13 to 14 reads the absent key isFirstRun_14, which
     * defaults to true and shows the intro again.
     */
    private static int FIRST_RUN_VERSION = 13;
    private static int CHANGELOG_VERSION = 20;

    public static final String PREFERENCE_LICENSE_FULL_VERSION = "licenseFullVersion";

    public static String TUNE_DATA_PID = "pid";
    public static String TUNE_DATA_RATE = "rate";
    public static String TUNE_DATA_PID_FEEDFORWARD = "pid_feedforward";

    private DaoSession daoSession;

    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that anything called later in onCreate can already use getInstance.
        application = this;

        Timber.plant(new FileLoggingTree(getApplicationContext()));
        Fabric.with(this, new Crashlytics());

        // greenDAO's DevOpenHelper drops and recreates the tables when the schema version changes,
        // so stored rows do not survive a schema bump.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "pidflight");
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Foreground.init(this);

        // Started rather than only bound, so the service keeps running independently of
        // MainActivity's bind and unbind cycle.
        startService(new Intent(this, UsbService.class));
    }

    public static PidFlightApplication getInstance() {
        return application;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public boolean isFirstRun() {
        // Defaults to true when the key has never been written, which makes a fresh install count
        // as a first run.
        return preferences.getBoolean("isFirstRun_" + FIRST_RUN_VERSION, true);
    }

    public void firstRunCompleted() {
        preferences.edit().putBoolean("isFirstRun_" + FIRST_RUN_VERSION, false).apply();
    }

    public boolean isChangelog() {
        return preferences.getBoolean("isChangelog_" + CHANGELOG_VERSION, true);
    }

    public void changelogCompleted() {
        preferences.edit().putBoolean("isChangelog_" + CHANGELOG_VERSION, false).apply();
    }

    /**
     * Off unless the user has turned debug logging on.
     */
    public boolean isDebugLogEnabled() {
        return preferences.getBoolean("debugEnableLog", false);
    }

    public boolean isBillingEnabled() {
        return !"release".equals("debug");
    }

    public boolean isFullVersion() {
        return "release".equals("debug") ? true : preferences.getBoolean(PREFERENCE_LICENSE_FULL_VERSION, false);
    }

    /**
     * apply() writes asynchronously, but the in-memory preferences reflect the new value
     * immediately.
     */
    public void setFullVersion(boolean fullVersion) {
        preferences.edit().putBoolean(PREFERENCE_LICENSE_FULL_VERSION, fullVersion).apply();
    }
}
