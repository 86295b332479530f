/*
 * Supplies a new AboutFragment through the createFragment hook of FragmentHostActivity.
 */
package com.dravovia.activity;

import androidx.fragment.app.Fragment;

import app.overlay.ui.AboutFragment;

public class AboutActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new AboutFragment();
    }

}
