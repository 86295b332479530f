/*
 * Tests the floating overlay service, from the settings switch that starts it to launching an app
 * from a saved collection. The service adds a menu window of type TYPE_APPLICATION_OVERLAY.
 * Tapping it adds a second overlay, a RecyclerView of the saved collections, and tapping a
 * collection name expands a grid of its items. The helpers follow that order: windows lists the
 * overlays the shadow window manager holds, collections opens the list and waits for an expected
 * count, and firstItem expands the first collection. The static OverlayService.running flag tells
 * the teardown whether a service still needs destroying.
 */
package com.dravovia.service;

import static com.dravovia.TestApps.context;
import static com.dravovia.TestApps.idleUntil;
import static com.dravovia.TestApps.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.db.LaunchAppDatabase;
import app.db.data.AppData;
import app.db.data.CollectionData;
import app.db.data.ItemData;
import app.db.data.SectionData;
import app.overlay.ui.MainPreferenceFragment;

import com.dravovia.TestApps;
import com.dravovia.activity.MainActivity;
import com.dravovia.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    private ComponentName mail;
    /**
     * This holds the controller of the last service started, so the teardown can destroy it; each
     * startService call replaces it.
     */
    private ServiceController<OverlayService> running;

    @Before
    public void setUp() {
        // A fresh database keeps the collections from leaking between tests.
        TestApps.resetDatabase();
        mail = TestApps.installLauncherApp("org.example.mail", "Mail");
    }

    /**
     * copyOf pads with nulls to nine slots, so one argument fills only slot 0, and none stores an
     * empty section.
     */
    private static void saveCollection(String name, ItemData... slots) {
        LaunchAppDatabase.getInstance(context()).insertCollection(new CollectionData(name,
                Collections.singletonList(new SectionData(java.util.Arrays.copyOf(slots, 9)))));
    }

    /** The views the service has added to the window manager as overlay windows. */
    private static List<View> windows(OverlayService service) {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        // Only overlay-type views are kept, so index 0 is the menu and index 1 is the opened list.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                overlays.add(view);
        }
        return overlays;
    }

    private OverlayService startService() {
        // create() and then onStartCommand with flags 0 and start id 1; no intent is passed.
        running = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1);
        return running.get();
    }

    @After
    public void stopService() {
        // A test that already destroyed its service leaves running false, so teardown skips it.
        if (OverlayService.running)
            running.destroy();
    }

    /** The collections list, once the service has loaded the given number of collections. */
    private static RecyclerView collections(OverlayService service, int count) {
        // The menu is tapped, and the list appears as the second overlay window.
        windows(service).get(0).performClick();
        RecyclerView list = (RecyclerView) windows(service).get(1);
        // The adapter arrives and fills after loading, so this waits for both. The count also
        // separates the old data from reloaded data once another collection is saved.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // RecyclerView creates child views only on layout, so getChildAt would return null without
        // this.
        layout(list);
        return list;
    }

    /** The first item of the first collection, with that collection opened. */
    private static View firstItem(RecyclerView list) {
        // Expanding changes the item's content, so the looper is idled and the list laid out again
        // before the inner grid is read.
        list.getChildAt(0).findViewById(R.id.collection_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        RecyclerView grid = list.getChildAt(0).findViewById(R.id.recycler_view_collection_grids);
        layout(grid);
        // The first item is read from the first grid row, through the row's first container.
        return grid.getChildAt(0).findViewById(R.id.collection_item_1_container)
                .findViewById(R.id.collection_item);
    }

    @Test
    public void theSwitchStartsTheOverlayWhoseCollectionsLaunchAnApp() {
        // Grants the draw-over-other-apps permission before the switch is used.
        ShadowSettings.setCanDrawOverlays(true);
        saveCollection("Work", new AppData(mail.getPackageName(), mail.getClassName()));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The settings fragment is the first fragment attached to the activity.
        MainPreferenceFragment settings = (MainPreferenceFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        SwitchPreferenceCompat serviceSwitch = settings.findPreference("key_start_service");

        TestApps.clickPreference(settings, "key_start_service");
        // The switch only requests a start. Robolectric does not run started services, so the test
        // builds the service from that intent itself.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());

        running = Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1);
        OverlayService service = running.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OverlayService.running);
        // The switch state follows the running service.
        assertTrue(serviceSwitch.isChecked());
        assertEquals(1, windows(service).size());

        // A tap on the menu opens the collections; the name opens the collection's grid.
        RecyclerView list = collections(service, 1);
        assertEquals("Work", ((TextView) list.getChildAt(0).findViewById(R.id.collection_name))
                .getText().toString());
        View item = firstItem(list);
        assertEquals("Mail", ((TextView) item.findViewById(R.id.collection_item_name)).getText().toString());

        item.performClick();
        // The activity is started from the application context, which is outside any activity, so
        // it needs FLAG_ACTIVITY_NEW_TASK.
        Intent launched = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals(mail, launched.getComponent());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Launching closes the list window and leaves only the menu.
        assertEquals(1, windows(service).size());

        // The switch off stops the service, which takes its windows away.
        TestApps.clickPreference(settings, "key_start_service");
        // Turning the switch off only records a stop request; the test destroys the service itself
        // next.
        assertEquals(OverlayService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        running.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(OverlayService.running);
        assertFalse(serviceSwitch.isChecked());
        // Destroying the service removes every overlay it added.
        assertEquals(0, windows(service).size());
    }

    @Test
    public void appInfoOpensTheSystemDetailsOfTheItemsPackage() {
        saveCollection("Work", new AppData(mail.getPackageName(), mail.getClassName()));
        OverlayService service = startService();
        firstItem(collections(service, 1)).performLongClick();

        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The test calls the popup's listener directly with the app-info item instead of clicking
        // a menu view.
        popup.getOnMenuItemClickListener().onMenuItemClick(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.app_info));
        Intent details = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is addressed by a package: URI for the item's package.
        assertEquals("package:org.example.mail", details.getDataString());
    }

    @Test
    public void namesShowAsTheOverlaySettingsSay() {
        // With names turned off, items show only their icon.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("key_show_names", false).commit();
        saveCollection("Work", new AppData(mail.getPackageName(), mail.getClassName()));
        View item = firstItem(collections(startService(), 1));
        assertEquals(View.GONE, item.findViewById(R.id.collection_item_name).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.collection_item_icon).getVisibility());
    }

    @Test
    public void blacklistedAppsHideTheMenuAndDataChangesReload() {
        // With no arguments, the collection is saved with an empty nine-slot section.
        saveCollection("Work");
        OverlayService service = startService();
        collections(service, 1);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context());

        // Blacklisting closes the open list and hides the menu, but keeps the menu window added.
        broadcasts.sendBroadcast(new Intent("ACTION_BLACKLISTED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, windows(service).size());
        assertEquals(View.GONE, windows(service).get(0).getVisibility());

        broadcasts.sendBroadcast(new Intent("ACTION_NON_BLACKLISTED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, windows(service).get(0).getVisibility());

        // The list can only reach two entries if the service reloads the collections from the
        // database after the save.
        saveCollection("Games");
        collections(service, 2);
    }

    @Test
    public void theMenuSitsOnTheSideThatThePositionSettingNames() {
        OverlayService right = startService();
        // With no stored position, the menu sits on the right.
        assertEquals(Gravity.TOP | Gravity.RIGHT,
                ((WindowManager.LayoutParams) windows(right).get(0).getLayoutParams()).gravity);
        // The first service is destroyed before the second starts, so windows sees only one menu;
        // the teardown then destroys the second.
        running.destroy();

        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("key_floating_menu_position", "left").commit();
        OverlayService left = startService();
        assertEquals(Gravity.TOP | Gravity.LEFT,
                ((WindowManager.LayoutParams) windows(left).get(0).getLayoutParams()).gravity);
    }
}
