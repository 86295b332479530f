/*
 * Loads the blacklist settings screen and gates two entries on the accessibility service being
 * enabled, as reported by AppUtils.isAccessibilityServiceEnabled. While the service is off,
 * turning the home-screen-launcher switch on or opening the blacklisted apps list shows
 * EnableAccessibilityDialogFragment instead.
 */
package app.overlay.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.core.AppUtils;

import com.dravovia.activity.BlacklistedAppsActivity;
import com.dravovia.free.R;

public class BlacklistPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resources.
        setPreferencesFromResource(R.xml.blacklist_preferences, rootKey);
        SwitchPreferenceCompat switchUseOnlyOnHomeScreenLauncher =
                findPreference("key_use_only_on_home_screen_launcher");
        // Returning false from this listener rejects the change, so the switch stays off and the
        // new value is not persisted.
        switchUseOnlyOnHomeScreenLauncher.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean onHomeScreenLauncher = (Boolean) newValue;
                boolean allow;
                if (onHomeScreenLauncher) {
                    if (!AppUtils.isAccessibilityServiceEnabled(getActivity())) {
                        allow = false;
                        EnableAccessibilityDialogFragment enableAccessibilityDialogFragment = new EnableAccessibilityDialogFragment();
                        enableAccessibilityDialogFragment.show(getParentFragmentManager(),
                                "EnableAccessibilityDialogFragment");
                    } else {
                        allow = true;
                    }
                } else {
                    allow = true;
                }
                return allow;
            }
        });
        findPreference("key_blacklisted_apps").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The check runs on every click, so once the service is enabled in settings the
                // next tap opens the list.
                if (AppUtils.isAccessibilityServiceEnabled(getActivity())) {
                    Intent intent = new Intent(getActivity(), BlacklistedAppsActivity.class);
                    startActivity(intent);
                } else {
                    EnableAccessibilityDialogFragment enableAccessibilityDialogFragment = new EnableAccessibilityDialogFragment();
                    enableAccessibilityDialogFragment.show(getParentFragmentManager(),
                            "EnableAccessibilityDialogFragment");
                }
                // Returns true in both branches, so the click counts as handled either way.
                return true;
            }
        });
    }

}
