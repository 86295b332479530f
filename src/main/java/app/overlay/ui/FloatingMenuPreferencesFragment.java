/*
 * Loads the floating menu settings and keeps the position list's summary equal to its selected
 * entry. The summary is set once in onCreatePreferences, then refreshed by the shared-preference
 * listener, which is registered in onResume and removed in onPause.
 */
package app.overlay.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.dravovia.free.R;

public class FloatingMenuPreferencesFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here must pair with the registration in onResume, or changes keep calling back
        // into a paused fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resources.
        setPreferencesFromResource(R.xml.floating_menu_preferences, rootKey);
        ListPreference preference = findPreference("key_floating_menu_position");
        // getEntry() gives the display label of the stored value, or null when no entry matches,
        // which leaves the summary empty.
        preference.setSummary(preference.getEntry());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the position key is handled; changes to any other key are ignored.
        switch (key) {
            case "key_floating_menu_position":
                ListPreference preference = findPreference("key_floating_menu_position");
                preference.setSummary(preference.getEntry());
                break;
        }
    }

}
