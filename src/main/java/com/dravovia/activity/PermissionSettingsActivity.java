/*
 * Shows the permission preferences as the whole screen, using FragmentHostActivity's
 * single-fragment hosting.
 */
package com.dravovia.activity;

import androidx.fragment.app.Fragment;

import app.overlay.ui.PermissionPreferenceFragment;

public class PermissionSettingsActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new PermissionPreferenceFragment();
    }

}
