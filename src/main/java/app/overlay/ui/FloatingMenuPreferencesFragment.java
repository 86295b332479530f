package app.overlay.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;

import com.dravovia.free.R;

public class FloatingMenuPreferencesFragment extends androidx.preference.g
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void J0() {
        super.J0();
        // Unregistering here must pair with the registration in O0, or changes keep calling back
        // into a paused fragment.
        Q1().n().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void O0() {
        super.O0();
        Q1().n().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void V1(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resources.
        d2(R.xml.floating_menu_preferences, rootKey);
        ListPreference preference = (ListPreference) l("key_floating_menu_position");
        // The summary shows the selected entry's text and is refreshed on every change of the same
        // key.
        preference.A0(preference.S0());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "key_floating_menu_position":
                ListPreference preference = (ListPreference) l("key_floating_menu_position");
                preference.A0(preference.S0());
                break;
        }
    }

}
