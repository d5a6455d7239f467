// A small stand-in for Crashlytics' Crashlytics kit, only what this app calls (its constructor).
// Crash reporting is a service that is not rebuilt here: it collects and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
