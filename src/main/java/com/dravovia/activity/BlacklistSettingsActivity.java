/*
 * Shows the blacklist preferences as the whole screen, using FragmentHostActivity's
 * single-fragment hosting.
 */
package com.dravovia.activity;

import androidx.fragment.app.Fragment;

import app.overlay.ui.BlacklistPreferencesFragment;

public class BlacklistSettingsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new BlacklistPreferencesFragment();
    }

}
