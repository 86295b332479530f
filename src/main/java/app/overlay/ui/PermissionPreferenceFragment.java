/*
 * Shows switches that mirror whether the app may draw overlays and whether its accessibility
 * service is enabled. Tapping either switch never flips it directly. The listener opens the
 * matching system settings screen with a short hint toast and returns false. The real state is
 * read back by refreshPermissionStates in onResume, when the user comes back from that screen.
 */
package app.overlay.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dravovia.free.R;

import app.core.AppUtils;

/**
 * It displays and manages the application permissions.
 * It displays a list of the following permissions:
 * - Draw Overlays Permission
 * - Accessibility Permission
 * It takes care of requesting and verifying the state of these permissions.
 */
public class PermissionPreferenceFragment extends PreferenceFragmentCompat {
	private void refreshPermissionStates() {
		// Settings.canDrawOverlays exists only from API 23; below that, the switch keeps the fixed
		// state set in onCreatePreferences.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			SwitchPreferenceCompat pref = findPreference("key_draw_overlays");
			boolean canDrawOverlays = Settings.canDrawOverlays(getContext());
			pref.setChecked(canDrawOverlays);
		}

		SwitchPreferenceCompat pref = findPreference("key_accessibility");
		pref.setChecked(AppUtils.isAccessibilityServiceEnabled(getContext()));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so a permission changed in system settings shows up as soon as the
		// user returns.
		refreshPermissionStates();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.permission_preferences, rootKey);

		SwitchPreferenceCompat overlayPref = findPreference("key_draw_overlays");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			overlayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					// resolveActivity returns null when no activity handles this settings screen;
					// then nothing opens and no toast is shown.
					if (intent.resolveActivity(getContext().getPackageManager()) != null) {
						startActivity(intent);
						Toast.makeText(getContext(), R.string.help_to_enable_permission,
										Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});
		} else {
			// Before API 23 the overlay permission is granted at install time, so the switch is
			// shown on and locked.
			overlayPref.setChecked(true);
			overlayPref.setEnabled(false);
		}

		SwitchPreferenceCompat accessibilityPref = findPreference("key_accessibility");
		accessibilityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				if (intent.resolveActivity(getContext().getPackageManager()) != null) {
					startActivity(intent);
					Toast.makeText(getContext(), R.string.help_to_enable_permission,
									Toast.LENGTH_SHORT).show();
				}
				// Returning false keeps the switch unchanged until onResume reads the actual
				// accessibility state.
				return false;
			}
		});
	}
}
