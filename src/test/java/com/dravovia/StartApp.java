/*
 * Resolves the launcher activity of the app's own package the way a home screen would, starts it
 * under Robolectric and prints a text sketch of its first screen. The sketch shows the toolbar
 * title, the menu entries, the tabs with the selected one starred, and each preference of the
 * first fragment with its on/off state. The launch intent must be resolved before the activity
 * class can be loaded by name, and the main looper is idled before any view is read.
 */
package com.dravovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.dravovia.free.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as the launcher does and prints its first screen. Not one of
 * the tests (its name keeps the normal test run from picking it up): run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setPackage keeps resolution to this app, so a launcher activity of another installed
        // package cannot be picked.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestApps.context().getPackageName());
        // resolveActivity returns null when nothing in the package matches, and the next line
        // would then throw a NullPointerException.
        ResolveInfo launcher = TestApps.context().getPackageManager().resolveActivity(launch, 0);
        // Making the intent explicit gives the started activity the same component a launcher
        // would send it.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classFor(launcher.activityInfo.name);
        // setup() runs create, start, post-create, resume and visible, so the views exist before
        // they are looked up.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Idling runs work posted during startup, such as fragment transactions, before the screen
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder("== " + launcher.activityInfo.name + " ==\n");
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        screen.append("Toolbar: ").append(toolbar.getTitle()).append("\n");
        Menu menu = toolbar.getMenu();
        screen.append("Menu:");
        for (int i = 0; i < menu.size(); i++)
            screen.append(" [").append(menu.getItem(i).getTitle()).append("]");
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        screen.append("\nTabs:");
        for (int i = 0; i < tabs.getTabCount(); i++)
            screen.append(i == tabs.getSelectedTabPosition() ? " *" : "  ")
                    .append(tabs.getTabAt(i).getText());
        screen.append("\n");

        // Takes the first fragment the manager holds to be the settings fragment; the cast throws
        // when it is not, and get(0) throws when there are no fragments.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        PreferenceScreen preferences = settings.getPreferenceScreen();
        for (int i = 0; i < preferences.getPreferenceCount(); i++) {
            Preference preference = preferences.getPreference(i);
            screen.append("  ").append(preference.getTitle());
            // Only two-state preferences get an on/off marker; all others print their title alone.
            if (preference instanceof TwoStatePreference)
                screen.append(((TwoStatePreference) preference).isChecked() ? "  [on]" : "  [off]");
            screen.append("\n");
        }
        System.out.print(screen);
    }

    /**
     * A missing class becomes an AssertionError, so the test fails without declaring a checked
     * exception.
     */
    private static Class<?> classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
