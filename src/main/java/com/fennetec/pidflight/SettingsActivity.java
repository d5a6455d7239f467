/*
 * Hosts a preference screen inflated from R.xml.preferences inside a toolbar layout, with the up
 * arrow finishing the activity. The fragment adds a click handler on the "diagnostics" entry that
 * starts DiagnosticActivity, so the settings screen is also the route to diagnostics.
 */
package com.fennetec.pidflight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Preferences read by UsbService, DiagnosticActivity and the debug log, and the way to the
 * diagnostics screen.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the FragmentManager restores the earlier SettingsFragment itself, so
        // adding one again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.settingsContainer, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    /**
     * Static and nested so the framework can re-create it through its no-argument constructor
     * after rotation or process death.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            findPreference("diagnostics").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(DiagnosticActivity.createIntent(getActivity()));
                    // Returning true marks the click as handled, so no further default action runs
                    // for the entry.
                    return true;
                }
            });
        }
    }
}
