/*
 * Shows the overlay preferences as the whole screen, using FragmentHostActivity's single-fragment
 * hosting.
 */
package com.dravovia.activity;

import androidx.fragment.app.Fragment;

import app.overlay.ui.OverlayPreferencesFragment;

public class OverlaySettingsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new OverlayPreferencesFragment();
    }

}
