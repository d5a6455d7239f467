// A small stand-in for Fabric's Fabric, only the member this app calls. Crash reporting is a
// service that is not rebuilt here: with() starts nothing and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
