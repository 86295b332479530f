/*
 * Inflates its own layout and puts a new BlacklistAppsFragment into that layout's container,
 * unlike the FragmentHostActivity screens, which fill android.R.id.content.
 */
package com.dravovia.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.overlay.ui.BlacklistAppsFragment;

import com.dravovia.free.R;

/**
 * Holds BlacklistAppsFragment in a FrameLayout of its own, where the fragment shows its progress
 * bar while it loads the apps.
 */
public class BlacklistedAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blacklisted_apps);

        // On recreation the fragment manager restores the fragment, and replacing it here would
        // discard it and load the apps again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blacklisted_apps_container, new BlacklistAppsFragment())
                    .commit();
        }
    }

}
