/*
 * Builds the main settings screen: a switch that starts or stops OverlayService, and entries that
 * open the other settings activities. A tap never changes the switch by itself. Its change
 * listener asks for the service to start or stop and returns false. The checked state is then set
 * by serviceStateReceiver when ACTION_SERVICE_STARTED or ACTION_SERVICE_STOPPED arrives through
 * LocalBroadcastManager. The receiver is registered in onCreate and unregistered in onDestroy, so
 * it only reacts while the fragment exists.
 */
package app.overlay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.dravovia.activity.BlacklistSettingsActivity;
import com.dravovia.activity.FloatingMenuSettingsActivity;
import com.dravovia.activity.OverlaySettingsActivity;
import com.dravovia.activity.PermissionSettingsActivity;
import com.dravovia.free.R;
import com.dravovia.service.OverlayService;

public class MainPreferenceFragment extends PreferenceFragmentCompat {
	@Override
	public void onCreatePreferences(Bundle savedInstanceState,
	 String rootKey) {
		setPreferencesFromResource(R.xml.main_preferences, rootKey);

		final SwitchPreferenceCompat serviceSwitch = findPreference("key_start_service");

		// Seeds the switch from the static running flag, because the broadcasts only report
		// changes made later.
		serviceSwitch.setChecked(OverlayService.running);
		serviceSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object changeValue) {
				if ((Boolean) changeValue) {
					// From API 23, drawing over other apps needs a permission the user grants at
					// runtime. Without it the service is not started, a dialog is shown instead,
					// and returning false leaves the switch off.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						boolean canDrawOverlays = Settings.canDrawOverlays(getContext());
						if (!canDrawOverlays) {
							DialogFragment dialog = new OverlayPermissionDialogFragment();
							dialog.show(getParentFragmentManager(),
							 "EnableDrawOverlaysDialogFragment");
							return false;
						}
					}

					// From API 26, a service started while the app may be in the background must
					// use startForegroundService; older versions use plain startService.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						Intent serviceIntent = new Intent(getContext(), OverlayService.class);
						getContext().startForegroundService(serviceIntent);
					} else {
						Intent serviceIntent = new Intent(getContext(), OverlayService.class);
						getContext().startService(serviceIntent);
					}
				} else {
					Intent serviceIntent = new Intent(getContext(), OverlayService.class);
					getContext().stopService(serviceIntent);
				}
				// the switch state is updated by the service broadcasts
				return false;
			}
		});

		// Each entry launches its activity through the preference's own intent, so no click
		// listener is needed.
		Preference floatingMenuSettings = findPreference("key_floating_menu");
		floatingMenuSettings.setIntent(new Intent(getContext(), FloatingMenuSettingsActivity.class));

		Preference overlaySettings = findPreference("key_overlay");
		overlaySettings.setIntent(new Intent(getContext(), OverlaySettingsActivity.class));

		Preference blacklistSettings = findPreference("key_blacklist");
		blacklistSettings.setIntent(new Intent(getContext(), BlacklistSettingsActivity.class));

		Preference permissionSettings = findPreference("key_permissions");
		permissionSettings.setIntent(new Intent(getContext(), PermissionSettingsActivity.class));
    }

	/**
	 * Mirrors the service state onto the switch; it looks the preference up again on each
	 * broadcast instead of keeping a reference.
	 */
	private BroadcastReceiver serviceStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ACTION_SERVICE_STARTED".equals(action)) {
				SwitchPreferenceCompat pref = findPreference("key_start_service");
				pref.setChecked(true);
			} else if ("ACTION_SERVICE_STOPPED".equals(action)) {
				SwitchPreferenceCompat pref = findPreference("key_start_service");
				pref.setChecked(false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_SERVICE_STARTED");
		intentFilter.addAction("ACTION_SERVICE_STOPPED");
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(serviceStateReceiver,
		 intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(serviceStateReceiver);
	}
}
