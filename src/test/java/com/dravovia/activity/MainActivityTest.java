/*
 * Robolectric tests that drive MainActivity through its lifecycle, options menu and back button,
 * and then read the named preference file the activity writes. launchedAgo seeds
 * "time_first_launched" before the activity is created, so a test can place the first launch any
 * distance in the past. The back-button tests use it to land on either side of the four-day mark
 * at which a non-cancelable rating dialog appears. Dialog button clicks are followed by idling the
 * main looper before the started activity or the stored flags are checked.
 */
package com.dravovia.activity;

import static com.dravovia.TestApps.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravovia.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The int factors give 345,600, well inside int range, and the final long factor makes the
     * result 345,600,000 ms in long arithmetic.
     */
    private static final long FOUR_DAYS = 4 * 24 * 3600 * 1000L;

    /**
     * Both the test and the activity take the file name from the same string resource, so they
     * read and write one file; "time_first_launched" and "dont_show_rate_dialog_again" live here.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
    }

    /** Starts the activity as if it was first launched the given time ago. */
    private static MainActivity launchedAgo(long millis) {
        // The activity is built but not yet created, so the seeded first-launch time is already
        // stored when setup runs its lifecycle.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // commit() writes synchronously, so the value is in place before setup; apply() could
        // still be pending.
        prefs(controller.get().getApplication()).edit()
                .putLong("time_first_launched", System.currentTimeMillis() - millis).commit();
        // setup() runs create, start, post-create, resume and visible in order.
        return controller.setup().get();
    }

    @Test
    public void startShowsSettingsAndCollectionsTabsAndRecordsTheFirstLaunch() {
        // This is read before launch, so the recorded time must be at least this value; the two
        // may be equal within one millisecond.
        long before = System.currentTimeMillis();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Settings", tabs.getTabAt(0).getText().toString());
        assertEquals("Collections", tabs.getTabAt(1).getText().toString());
        assertTrue(prefs(activity).getLong("time_first_launched", 0) >= before);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("OVERLAY_SERVICE_CHANNEL"));

        // A later launch keeps the first time.
        prefs(activity).edit().putLong("time_first_launched", 42L).commit();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(42L, prefs(activity).getLong("time_first_launched", 0));
    }

    @Test
    public void survivesBeingStoppedAndComingBack() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        // This runs a full stop-and-return cycle; the tab count and the not-finishing check show
        // the UI survives it.
        controller.pause().stop().restart().start().resume();

        TabLayout tabs = controller.get().findViewById(R.id.main_tabs);
        assertEquals(2, tabs.getTabCount());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void menuOpensAboutAndTheUpgradeDialogWhoseButtonOpensTheStore() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // clickMenuItem goes through the activity's options-item handling, and the started intent
        // is then taken from the shadow's queue.
        shadowOf(activity).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.upgrade_to_pro);
        // The tests treat a null result from dialog as no dialog shown under that fragment tag.
        dialog(activity, "UpgradeToProDialogFragment")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect is posted to the main looper, so it only shows up after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.pro_version_link), store.getDataString());
        // Setting the package limits intent resolution to that single app.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void backGoesFromCollectionsToSettingsThenLeavesWithinFourDays() {
        // 60000 ms is one minute short of four days, so the rating prompt must not appear yet.
        MainActivity activity = launchedAgo(FOUR_DAYS - 60000);
        ViewPager pager = activity.findViewById(R.id.main_pager);
        // This starts on the second tab so that the first back press has a page to return to.
        pager.setCurrentItem(1);

        // On tab 1, back moves the pager to tab 0 instead of leaving.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // On tab 0, back leaves, and because less than four days have passed, no rating dialog is
        // shown first.
        activity.onBackPressed();
        assertNull(dialog(activity, "RateDialogFragment"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterFourDaysBackAsksForARatingThatOpensTheStoreOnce() {
        // The clock moves on after seeding, so at least four days have passed when back is
        // checked.
        MainActivity activity = launchedAgo(FOUR_DAYS);
        activity.onBackPressed();
        AlertDialog rate = dialog(activity, "RateDialogFragment");
        // A non-cancelable fragment cannot be dismissed by back or an outside touch, so the user
        // must pick a button.
        assertFalse(((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("RateDialogFragment")).isCancelable());
        // While the dialog is up, the activity waits and does not finish.
        assertFalse(activity.isFinishing());

        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.app_link), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(activity.isFinishing());

        // Rated: back leaves at once.
        MainActivity again = launchedAgo(FOUR_DAYS);
        again.onBackPressed();
        assertNull(dialog(again, "RateDialogFragment"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void remindMeLaterAsksAgainAndDontShowAgainStopsIt() {
        MainActivity activity = launchedAgo(FOUR_DAYS);
        activity.onBackPressed();
        // The negative button finishes the activity without setting the never-again flag, so the
        // prompt can return.
        dialog(activity, "RateDialogFragment").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(prefs(activity).getBoolean("dont_show_rate_dialog_again", false));

        // A new launch, still past four days, shows the dialog again because the flag stayed
        // false.
        MainActivity again = launchedAgo(FOUR_DAYS);
        again.onBackPressed();
        // The neutral button neither opens the store nor allows the prompt again; it sets the flag
        // and leaves.
        dialog(again, "RateDialogFragment").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(prefs(again).getBoolean("dont_show_rate_dialog_again", false));
    }
}
