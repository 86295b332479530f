package app.overlay.ui;

import android.os.Bundle;

import com.dravovia.free.R;

/**
 * Static screen: all settings come from the overlay_preferences XML, with no listeners.
 */
public class OverlayPreferencesFragment extends androidx.preference.PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resources.
        setPreferencesFromResource(R.xml.overlay_preferences, rootKey);
    }
}
