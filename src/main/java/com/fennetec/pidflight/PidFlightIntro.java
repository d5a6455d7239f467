/*
 * Shows the first-run introduction as a slide deck built on AppIntro: six slides with the same
 * background colour and no Skip button. Pressing Done records the first run as completed and opens
 * MainActivity. The launch intent uses FLAG_ACTIVITY_NO_HISTORY, so the intro is not kept on the
 * back stack once the user leaves it.
 */
package com.fennetec.pidflight;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class PidFlightIntro extends AppIntro {
    private PidFlightApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast only works because the process Application is PidFlightApplication.
        application = (PidFlightApplication) getApplicationContext();

        // Default slides: title, description, image and background colour.
        addSlide(AppIntroFragment.newInstance("Welcome", "PIDflight is a simple app to adjust your flight controller PIDs on the fly!", R.drawable.logo_pidflight, Color.parseColor("#1976D2")));
        addSlide(AppIntroFragment.newInstance("Firmware", "PIDflight supports most common flight controller firmware.", R.drawable.welcome_firmware_stack_transparent, Color.parseColor("#1976D2")));
        addSlide(AppIntroFragment.newInstance("Premium", "Premium version provides extra functionality such as ability to save tunes, access CLI, and many more to follow!", R.drawable.welcome_premium, Color.parseColor("#1976D2")));
        addSlide(AppIntroFragment.newInstance("News", "PIDflight Lap is an inexpensive lap timing solution using your FPV video transmitter to track lap times. Check out the PIDflight website for more information.", R.drawable.welcome_news, Color.parseColor("#1976D2")));
        addSlide(AppIntroFragment.newInstance("Backup", "It's strongly advised to backup your current flight controller settings via the official configurators.", R.drawable.welcome_development, Color.parseColor("#1976D2")));
        addSlide(AppIntroFragment.newInstance("Follow", "Stay up-to-date with PIDflight on our social media channels and share your feedback.", R.drawable.welcome_follow, Color.parseColor("#1976D2")));

        showStatusBar(true);

        // Hide the Skip button.
        showSkipButton(false);
    }

    /**
     * The flag must be saved before MainActivity starts, because its onCreate checks isFirstRun
     * and would otherwise open this intro again.
     */
    @Override
    public void onDonePressed() {
        application.firstRunCompleted();

        startActivity(MainActivity.createIntent(this));
    }

    /**
     * FLAG_ACTIVITY_NO_HISTORY drops the intro from the back stack once the user navigates away.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PidFlightIntro.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }
}
