package app.overlay.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.core.AppUtils;

import com.dravovia.activity.BlacklistedAppsActivity;
import com.dravovia.free.R;

public class BlacklistPreferencesFragment extends androidx.preference.g {

    @Override
    public void V1(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resources.
        d2(R.xml.blacklist_preferences, rootKey);
        // Switching this on is refused while the accessibility service is off; the enable dialog
        // appears instead.
        SwitchPreferenceCompat switchUseOnlyOnHomeScreenLauncher =
                (SwitchPreferenceCompat) l("key_use_only_on_home_screen_launcher");
        switchUseOnlyOnHomeScreenLauncher.w0(new Preference.d() {
            @Override
            public boolean a(Preference preference, Object newValue) {
                boolean onHomeScreenLauncher = (Boolean) newValue;
                boolean allow;
                // Switching off always returns true; switching on returns true only with the
                // accessibility service enabled.
                if (onHomeScreenLauncher) {
                    if (!AppUtils.isAccessibilityServiceEnabled(u())) {
                        allow = false;
                        EnableAccessibilityDialogFragment enableAccessibilityDialogFragment = new EnableAccessibilityDialogFragment();
                        enableAccessibilityDialogFragment.X1(G(),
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
        l("key_blacklisted_apps").x0(new Preference.e() {
            @Override
            public boolean a(Preference preference) {
                // The blacklist editor opens only with the accessibility service enabled;
                // otherwise the same enable dialog is shown.
                if (AppUtils.isAccessibilityServiceEnabled(u())) {
                    Intent intent = new Intent(u(), BlacklistedAppsActivity.class);
                    I1(intent);
                } else {
                    EnableAccessibilityDialogFragment enableAccessibilityDialogFragment = new EnableAccessibilityDialogFragment();
                    enableAccessibilityDialogFragment.X1(G(),
                            "EnableAccessibilityDialogFragment");
                }
                return true;
            }
        });
    }

}
