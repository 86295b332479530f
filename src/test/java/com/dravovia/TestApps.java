/*
 * Helpers shared by the activity tests. They register fake apps with Robolectric's package
 * manager, clear the app's database singleton between tests, and drive RecyclerView lists by
 * laying them out and clicking rows. Most helpers idle the main looper after they act, so callers
 * see the result of posted work. idleUntil is the general form for results of background threads:
 * it keeps polling and fails the test when the condition never holds.
 */
package com.dravovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import app.db.LaunchAppDatabase;

import com.dravovia.free.R;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Installs apps through Robolectric's package manager, and waits for work that the app does on
 * background threads.
 */
public final class TestApps {

    private TestApps() {
    }

    /**
     * Every helper uses this one application context, so the packages and settings they change are
     * the ones the code under test reads.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a package whose one activity answers the given action (and category, if any).
     */
    public static ComponentName install(String packageName, String label, String action,
                                        String category) {
        // The package is installed first, so the activity added below belongs to a known
        // application that carries the label.
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(context().getPackageManager()).installPackage(packageInfo);

        // The activity class is always the package name plus ".Main", so "org.example.mail" gives
        // "org.example.mail.Main"; tests that check stored class names rely on this.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activityInfo = shadowOf(context().getPackageManager()).addActivityIfNotPresent(component);
        // The label and application are set on the activity info and the activity is re-added, so
        // resolved entries for this component carry them.
        activityInfo.nonLocalizedLabel = label;
        activityInfo.applicationInfo = applicationInfo;
        shadowOf(context().getPackageManager()).addOrUpdateActivity(activityInfo);

        IntentFilter filter = new IntentFilter(action);
        if (category != null)
            filter.addCategory(category);
        // Implicit intents started as activities match only filters that have CATEGORY_DEFAULT, so
        // every installed activity gets it in addition to the optional category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    public static ComponentName installLauncherApp(String packageName, String label) {
        return install(packageName, label, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Forgets the database singleton, which outlives a test in the same class loader.
     */
    public static void resetDatabase() {
        try {
            // The private static field is found by its name "instance"; if the field is renamed
            // this throws NoSuchFieldException, and every test that resets the database fails.
            java.lang.reflect.Field instance = LaunchAppDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // The old instance is closed before the field is cleared, so the next getInstance call
            // cannot return it.
            if (instance.get(null) != null)
                ((LaunchAppDatabase) instance.get(null)).close();
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the row of the preference with the given key, as a user would in the settings list.
     */
    public static void clickPreference(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        // The list must be laid out before an adapter position can be turned into a view holder.
        // The key is looked up through the preference adapter, which implements
        // PreferencePositionCallback.
        layout(list);
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        // Scrolling and laying out again binds a row that lies beyond the first screen.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, and the
        // click would then throw.
        list.scrollToPosition(position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling here means that whatever the click posted to the main thread has run by the time
        // this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays a view out at a phone's size, for views in windows that the test does not lay out.
     */
    public static void layout(View view) {
        // The width is fixed at 800 px and the height may grow to at most 1200 px, so the view
        // takes its content height within that bound. layout then uses exactly that measured
        // height.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 800, view.getMeasuredHeight());
    }

    /**
     * The view of a slot of a grid in the collection editor, with that grid scrolled into view.
     */
    public static View slot(Activity activity, int grid, int slot) {
        RecyclerView grids = activity.findViewById(R.id.recycler_view_grids);
        // Scrolling the outer list and idling binds that grid's row; the inner list is then read
        // as that layout pass left it.
        grids.scrollToPosition(grid);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = grids.findViewHolderForAdapterPosition(grid).itemView
                .findViewById(R.id.recycler_view_grid_items);
        return items.findViewHolderForAdapterPosition(slot).itemView;
    }

    /** The dialog of the dialog fragment with this tag, or null when none is shown. */
    public static AlertDialog dialog(FragmentActivity activity, String tag) {
        // Idling first lets a pending fragment transaction commit, so a dialog that was shown just
        // before is found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** The text of the snackbar that the activity shows. */
    public static String snackbar(Activity activity) {
        // Snackbars come after posted or background work, so the text is read only once the view
        // exists. The call fails by timeout when no snackbar appears.
        idleUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /** Turns accessibility on or off and lists the enabled accessibility services. */
    public static void setAccessibility(int enabled, String services) {
        // These secure settings go to Robolectric's settings store, where the code under test
        // reads the accessibility state.
        Settings.Secure.putInt(context().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, enabled);
        Settings.Secure.putString(context().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
    }

    /**
     * Runs the main looper until the condition holds, giving background threads time to finish.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // Polls at most 1000 times with a 10 ms sleep each, about ten seconds plus looper time.
        // Each round first runs queued main-thread work, which is where results from background
        // threads arrive.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling goes on; the assertion after the loop
                // still decides the outcome.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
