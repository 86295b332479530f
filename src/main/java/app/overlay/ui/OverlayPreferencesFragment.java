/*
 * Shows the overlay settings defined in the overlay_preferences XML resource with no extra wiring;
 * the preference framework saves the values itself.
 */
package app.overlay.ui;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.dravovia.free.R;

public class OverlayPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resources.
        setPreferencesFromResource(R.xml.overlay_preferences, rootKey);
    }
}
