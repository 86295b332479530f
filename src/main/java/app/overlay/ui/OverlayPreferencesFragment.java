package app.overlay.ui;

import android.os.Bundle;

import com.dravovia.free.R;

/**
 * Static screen: all settings come from the overlay_preferences XML, with no listeners.
 */
public class OverlayPreferencesFragment extends androidx.preference.g {

    @Override
    public void V1(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resources.
        d2(R.xml.overlay_preferences, rootKey);
    }
}
