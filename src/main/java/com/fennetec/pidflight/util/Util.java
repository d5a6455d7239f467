package com.fennetec.pidflight.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Can be used to lock and unlock screen orientation, checking the current orientation and creating a Snackbar.
 */
public class Util {

  @SuppressWarnings("ResourceType")
  public static void lockOrientation(Activity activity) {
    // SCREEN_ORIENTATION_LOCKED exists only from API 18, so older devices request their current
    // orientation instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    } else {
      activity.setRequestedOrientation(isOrientationLandscape(activity) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  public static void unlockOrientation(Activity activity) {
    // UNSPECIFIED hands orientation back to the system, undoing either branch of lockOrientation.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  public static boolean isOrientationLandscape(Activity activity){
    int orientation = activity.getResources().getConfiguration().orientation;
    return orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  public static Snackbar createSnackbar(View rootView, String text, int length, String actionText, View.OnClickListener listener) {
    Snackbar snackbar = Snackbar.make(rootView, text, length);
    // Without a listener, actionText is ignored and the Snackbar shows no action button.
    if (listener != null) {
      snackbar.setAction(actionText, listener);
    }
    return snackbar;
  }
}
