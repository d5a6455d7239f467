package com.fennetec.pidflight.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Timber tree that, while the preference debugEnableLog is on, appends each line to pidflight.log
 * in getExternalFilesDir(null), the file that DiagnosticActivity reports and attaches.
 */
public class FileLoggingTree extends Timber.Tree {
    private static final String LOG_FILE_NAME = "pidflight.log";
    private static final String PRIORITIES = "VDIWEA";

    private final Context context;
    // Read here rather than through PidFlightApplication, whose preferences are not set yet when
    // this tree is planted.
    private final SharedPreferences preferences;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public FileLoggingTree(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return preferences.getBoolean("debugEnableLog", false);
    }

    /**
     * Timber has already appended the throwable's stack trace to the message.
     */
    @Override
    protected synchronized void log(int priority, String tag, String message, Throwable t) {
        File directory = context.getExternalFilesDir(null);
        if (directory == null) {
            return;
        }

        char level = priority >= Log.VERBOSE && priority <= Log.ASSERT ? PRIORITIES.charAt(priority - Log.VERBOSE) : '?';
        String line = dateFormat.format(new Date()) + " " + level + " " + (tag == null ? "" : tag + ": ") + message + "\n";

        try (FileWriter writer = new FileWriter(new File(directory, LOG_FILE_NAME), true)) {
            writer.write(line);
        } catch (IOException e) {
            // The log is best effort: a failed write must not break the app.
        }
    }
}
