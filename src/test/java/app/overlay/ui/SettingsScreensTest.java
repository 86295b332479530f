/*
 * Drives the settings activities under Robolectric and checks what the user sees and what each
 * click starts: the service switch without overlay permission, the rows of the main and about
 * screens, the menu position list, the blacklist screens that need the accessibility service, the
 * list of launchable apps and the permission switches. The helpers idle the main looper after each
 * step, so that fragment transactions, dialogs and clicks have run before the asserts read them.
 * TestApps installs the test apps and sets the system state.
 */
package app.overlay.ui;

import static com.dravovia.TestApps.clickPreference;
import static com.dravovia.TestApps.context;
import static com.dravovia.TestApps.dialog;
import static com.dravovia.TestApps.idleUntil;
import static com.dravovia.TestApps.setAccessibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.dravovia.TestApps;
import com.dravovia.activity.AboutActivity;
import com.dravovia.activity.BlacklistSettingsActivity;
import com.dravovia.activity.BlacklistedAppsActivity;
import com.dravovia.activity.FloatingMenuSettingsActivity;
import com.dravovia.activity.MainActivity;
import com.dravovia.activity.OverlaySettingsActivity;
import com.dravovia.activity.PermissionSettingsActivity;
import com.dravovia.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The entry that makes AppUtils report the accessibility service as enabled, as AppUtilsTest
     * shows; setAccessibility writes it.
     */
    private static final String THIS_SERVICE = "com.dravovia.free/com.dravovia.service.BlacklistService";

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(AppCompatActivity activity) {
        // The screens commit their fragments on the main looper, so the looper is idled before the
        // first fragment is read; the unchecked cast relies on the caller naming the right type.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling runs whatever the button posts, such as an activity start or a toast.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedClass(AppCompatActivity activity) {
        // getNextStartedActivity takes the intent off the recorded queue, so successive calls see
        // successive starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutOverlayPermissionTheSwitchAsksForItAndStaysOff() {
        // Drawing over other apps is denied, and a settings app is installed that answers the
        // overlay permission intent, so that intent resolves.
        ShadowSettings.setCanDrawOverlays(false);
        TestApps.install("com.android.settings", "Settings", Settings.ACTION_MANAGE_OVERLAY_PERMISSION, null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MainPreferenceFragment settings = fragment(activity);

        clickPreference(settings, "key_start_service");
        // The switch stays off and no service start is recorded.
        assertFalse(((SwitchPreferenceCompat) settings.findPreference("key_start_service")).isChecked());
        assertNull(shadowOf(activity).getNextStartedService());

        // The positive button opens the system overlay permission screen and shows a toast telling
        // the user what to do there.
        click(dialog(activity, "EnableDrawOverlaysDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("Find the app in the list and turn it on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        MainPreferenceFragment settings = fragment(activity);

        clickPreference(settings, "key_floating_menu");
        // Each row starts its own FragmentHostActivity subclass, and startedClass consumes each
        // start, so the next check sees the next one.
        assertEquals(FloatingMenuSettingsActivity.class.getName(), startedClass(activity));
        clickPreference(settings, "key_overlay");
        assertEquals(OverlaySettingsActivity.class.getName(), startedClass(activity));
        clickPreference(settings, "key_blacklist");
        assertEquals(BlacklistSettingsActivity.class.getName(), startedClass(activity));
        clickPreference(settings, "key_permissions");
        assertEquals(PermissionSettingsActivity.class.getName(), startedClass(activity));

        // The overlay settings hold the show-names switch that the overlay reads.
        OverlayPreferencesFragment overlay = fragment(Robolectric.setupActivity(OverlaySettingsActivity.class));
        assertNotNull(overlay.findPreference("key_show_names"));
    }

    @Test
    public void aboutShowsTheVersionAndItsRowsCarryTheirIntents() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        AboutFragment about = fragment(activity);

        // The version row's summary shows the app's version name.
        assertEquals("1.0", about.findPreference("key_version").getSummary().toString());
        // The rate row points at app_link and is tied to one package.
        Intent rate = about.findPreference("key_rate").getIntent();
        assertEquals(activity.getString(R.string.app_link), rate.getDataString());
        assertEquals("com.android.vending", rate.getPackage());
        // Share wraps a text intent in a chooser, and the link sits in the inner intent's
        // EXTRA_TEXT.
        Intent share = about.findPreference("key_share").getIntent();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(activity.getString(R.string.app_link),
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Feedback and contact are mailto links that differ only in their subject.
        assertEquals("mailto:contact@launcher.example?subject=Feedback",
                about.findPreference("key_send_feedback").getIntent().getDataString());
        assertEquals("mailto:contact@launcher.example?subject=Contact",
                about.findPreference("key_contact").getIntent().getDataString());
        assertEquals(activity.getString(R.string.publisher_link),
                about.findPreference("key_more_apps").getIntent().getDataString());

        // Clicking a row that has an intent starts that same intent; the credits row opens a
        // dialog fragment instead.
        clickPreference(about, "key_rate");
        assertEquals(rate.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        clickPreference(about, "key_credits");
        assertNotNull(dialog(activity, "CreditsDialogFragment"));
    }

    @Test
    public void pickingAPositionStoresItAndShowsItAsTheSummary() {
        FloatingMenuSettingsActivity activity = Robolectric.setupActivity(FloatingMenuSettingsActivity.class);
        FloatingMenuPreferencesFragment settings = fragment(activity);
        ListPreference position = settings.findPreference("key_floating_menu_position");
        // With nothing stored, the summary shows the entry for the default value, which is the
        // same "right" default that OverlayService uses.
        assertEquals("Right", position.getSummary().toString());

        clickPreference(settings, "key_floating_menu_position");
        // The preference library shows the list in a DialogFragment under this fixed tag.
        android.app.Dialog picker = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        ((AlertDialog) picker).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("left", PreferenceManager.getDefaultSharedPreferences(context())
                .getString("key_floating_menu_position", null));
        assertEquals("Left", position.getSummary().toString());
    }

    @Test
    public void blacklistSettingsNeedTheAccessibilityService() {
        // Accessibility is off (0) even though this app's service is listed.
        setAccessibility(0, THIS_SERVICE);
        BlacklistSettingsActivity activity = Robolectric.setupActivity(BlacklistSettingsActivity.class);
        BlacklistPreferencesFragment settings = fragment(activity);
        SwitchPreferenceCompat homeOnly = settings.findPreference("key_use_only_on_home_screen_launcher");

        // The attempt to turn the switch on is refused: it stays off and the accessibility dialog
        // is shown, then dismissed here with the negative button.
        clickPreference(settings, "key_use_only_on_home_screen_launcher");
        assertFalse(homeOnly.isChecked());
        click(dialog(activity, "EnableAccessibilityDialogFragment"), DialogInterface.BUTTON_NEGATIVE);
        clickPreference(settings, "key_blacklisted_apps");
        // The apps row is gated in the same way: no activity starts and the dialog shows again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(dialog(activity, "EnableAccessibilityDialogFragment"));

        // With the service on, both rows work.
        setAccessibility(1, THIS_SERVICE);
        clickPreference(settings, "key_use_only_on_home_screen_launcher");
        assertTrue(homeOnly.isChecked());
        clickPreference(settings, "key_blacklisted_apps");
        assertEquals(BlacklistedAppsActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void blacklistedAppsListEachLaunchableAppAndStoreTheCheckUnderItsPackage() {
        // Two apps with launcher activities and one without.
        TestApps.installLauncherApp("org.example.mail", "Mail");
        TestApps.installLauncherApp("org.example.clock", "Clock");
        TestApps.install("org.example.service", "No launcher", Intent.ACTION_VIEW, null);
        BlacklistedAppsActivity activity = Robolectric.setupActivity(BlacklistedAppsActivity.class);
        BlacklistAppsFragment list = fragment(activity);
        // The fragment builds its screen after a background load, so the looper is idled until the
        // screen is set.
        idleUntil(() -> list.getPreferenceScreen() != null);

        PreferenceScreen screen = list.getPreferenceScreen();
        // Three entries sorted by title, and the app without a launcher activity is left out.
        assertEquals(3, screen.getPreferenceCount());
        assertEquals("Clock", screen.getPreference(0).getTitle().toString());
        assertEquals("Floating Collections", screen.getPreference(1).getTitle().toString());
        assertEquals("Mail", screen.getPreference(2).getTitle().toString());
        // Each entry carries its app's icon.
        assertNotNull(screen.getPreference(2).getIcon());

        // The preference key is the package name.
        clickPreference(list, "org.example.mail");
        assertTrue(((CheckBoxPreference) screen.getPreference(2)).isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("org.example.mail", false));
        // Read with a default of true, Clock's key comes back false, so an unchecked app has false
        // stored under its package rather than no key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("org.example.clock", true));
    }

    @Test
    public void permissionSwitchesShowTheSystemStateAndOpenItsScreens() {
        ShadowSettings.setCanDrawOverlays(false);
        // Overlay permission is off and the accessibility service is on; the settings app answers
        // ACTION_ACCESSIBILITY_SETTINGS, so the click's intent resolves.
        setAccessibility(1, THIS_SERVICE);
        TestApps.install("com.android.settings", "Settings", Settings.ACTION_ACCESSIBILITY_SETTINGS, null);
        // The controller is kept so that the activity can be paused and resumed later.
        ActivityController<PermissionSettingsActivity> controller =
                Robolectric.buildActivity(PermissionSettingsActivity.class).setup();
        PermissionPreferenceFragment permissions = fragment(controller.get());
        SwitchPreferenceCompat overlays = permissions.findPreference("key_draw_overlays");
        SwitchPreferenceCompat accessibility = permissions.findPreference("key_accessibility");
        // The switches start from the system state set above.
        assertFalse(overlays.isChecked());
        assertTrue(accessibility.isChecked());

        clickPreference(permissions, "key_accessibility");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertEquals("Find the app in the list and turn it on", ShadowToast.getTextOfLatestToast());
        // The click only opens the system screen, and the switch does not change by itself.
        assertTrue(accessibility.isChecked());

        // Back from the system screens, the switches follow what the user changed there.
        ShadowSettings.setCanDrawOverlays(true);
        setAccessibility(1, "org.example/org.example.Other");
        // The resume is what refreshes the switches, which now follow the new system state:
        // overlays on and accessibility off.
        controller.pause().resume();
        assertTrue(overlays.isChecked());
        assertFalse(accessibility.isChecked());
    }
}
