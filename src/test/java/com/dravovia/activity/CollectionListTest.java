/*
 * Robolectric tests of the collections tab of the main activity. They cover the list following
 * database writes, the empty view, deleting after a confirmation and editing from the long-press
 * menu, and the add button's limit of six. Collections are inserted straight into the database.
 * The tab is opened by switching the pager, and the list is measured and laid out by hand on every
 * read, so its rows exist as children.
 */
package com.dravovia.activity;

import static com.dravovia.TestApps.context;
import static com.dravovia.TestApps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.db.LaunchAppDatabase;
import app.db.data.AppData;
import app.db.data.CollectionData;
import app.db.data.ItemData;
import app.db.data.SectionData;

import com.dravovia.TestApps;
import com.dravovia.free.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CollectionListTest {

    @Before
    public void setUp() {
        TestApps.resetDatabase();
    }

    private static void saveCollection(String name, int items) {
        // Every collection gets one grid of nine slots, with its first slots holding distinct app
        // entries; none of these packages is installed.
        ItemData[] slots = new ItemData[9];
        for (int i = 0; i < items; i++)
            slots[i] = new AppData("org.example.app" + i, "org.example.app" + i + ".Main");
        // Inserting straight into the database, and not through the editor, also checks that the
        // list reloads after an outside write.
        LaunchAppDatabase.getInstance(context()).insertCollection(
                new CollectionData(name, Collections.singletonList(new SectionData(slots))));
    }

    private static MainActivity openCollectionsTab() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        idleUntil(() -> activity.findViewById(R.id.fab) != null);
        return activity;
    }

    private static ListView list(MainActivity activity) {
        ListView list = activity.findViewById(R.id.collection_list);
        // Laying out again on each call creates rows for data that arrived since the last call.
        // Only rows in view become children, so getChildAt(i) matches position i only while the
        // list is at the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an entry of the context menu that opens. */
    private static void contextMenu(ListView list, int position, String entry) {
        // Opens the context menu as a long press would; Robolectric shows it as a platform
        // AlertDialog whose adapter holds the menu items.
        list.showContextMenuForChild(list.getChildAt(position));
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Every entry with the given title is clicked; a title that matches nothing does nothing
        // here, and a later check fails instead.
        for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
            if (entry.equals(((MenuItem) shadowOf(menu).getAdapter().getItem(i)).getTitle().toString()))
                shadowOf(menu).clickOnItem(i);
        }
    }

    @Test
    public void listsCollectionsAndDeletesOneAfterAsking() {
        MainActivity activity = openCollectionsTab();
        idleUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        // The list reloads after the database write.
        saveCollection("Work", 3);
        idleUntil(() -> list(activity).getChildCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("Work", text(list(activity).getChildAt(0), R.id.collection_name));
        // Three filled slots give "3 items"; the empty slots are not counted.
        assertEquals("3 items", text(list(activity).getChildAt(0), R.id.items_count));

        contextMenu(list(activity), 0, "Delete");
        // The confirmation is an AndroidX AlertDialog, unlike the platform dialog of the context
        // menu, so waiting on its type tells the two apart.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete the collection \"Work\"?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button deletes; the empty view, the count and the snackbar are checked
        // once the background work is done.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(() -> activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(0, LaunchAppDatabase.getInstance(context()).getCollectionCount());
        assertEquals("Collection deleted", TestApps.snackbar(activity));
    }

    @Test
    public void editOpensTheEditorForThatCollection() {
        saveCollection("Games", 1);
        MainActivity activity = openCollectionsTab();
        idleUntil(() -> list(activity).getChildCount() == 1);
        // The row's id is what the editor must receive, so the extra is compared with it.
        long id = list(activity).getItemIdAtPosition(0);

        contextMenu(list(activity), 0, "Edit");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditCollectionActivity.class.getName(), started.getComponent().getClassName());
        // -1 is the fallback for a missing extra, so an intent without the id fails here.
        assertEquals(id, started.getLongExtra("EXTRA_COLLECTION_ID", -1));
    }

    @Test
    public void addOpensTheEditorUntilTheFreeLimitOfSixCollections() {
        // Five collections leave room for exactly one more under the limit.
        for (int i = 0; i < 5; i++)
            saveCollection("C" + i, 0);
        MainActivity activity = openCollectionsTab();

        activity.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddCollectionActivity.class.getName(), started.getComponent().getClassName());

        saveCollection("C5", 0);
        activity.findViewById(R.id.fab).performClick();
        // With six saved, the fab starts nothing and shows the upgrade prompt instead.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("Upgrade to Pro to add more collections", TestApps.snackbar(activity));
    }
}
