/*
 * Shows the floating menu preferences as the whole screen, using FragmentHostActivity's
 * single-fragment hosting.
 */
package com.dravovia.activity;

import androidx.fragment.app.Fragment;

import app.overlay.ui.FloatingMenuPreferencesFragment;

public class FloatingMenuSettingsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new FloatingMenuPreferencesFragment();
    }

}
