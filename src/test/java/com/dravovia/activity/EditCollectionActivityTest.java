/*
 * Robolectric tests of the editor opened for a saved collection. Each saved item reappears in its
 * own grid and slot. An app that no longer resolves shows as an empty slot, and a shortcut whose
 * icon resource is gone shows its stored bitmap. Saving replaces the collection under the same id.
 * The second test checks that a typed name and the loaded items come back from saved state alone.
 */
package com.dravovia.activity;

import static com.dravovia.TestApps.context;
import static com.dravovia.TestApps.idleUntil;
import static com.dravovia.TestApps.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.LaunchAppDatabase;
import app.db.data.AppData;
import app.db.data.CollectionData;
import app.db.data.ItemData;
import app.db.data.SectionData;
import app.db.data.ShortcutData;

import com.dravovia.TestApps;
import com.dravovia.free.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditCollectionActivityTest {

    /**
     * A new instance for each test: setUp clears the singleton and then fetches it again.
     */
    private LaunchAppDatabase db;

    @Before
    public void setUp() {
        TestApps.resetDatabase();
        db = LaunchAppDatabase.getInstance(context());
    }

    @Test
    public void loadsEachItemInItsSlotAndSaveReplacesTheCollection() {
        TestApps.installLauncherApp("org.example.mail", "Mail");
        ItemData[] first = new ItemData[9];
        // This package is never installed, so this entry cannot resolve.
        first[0] = new AppData("org.example.gone", "org.example.gone.Main");
        first[2] = new AppData("org.example.mail", "org.example.mail.Main");
        ItemData[] second = new ItemData[9];
        // A shortcut with no icon resource or package, only a bitmap.
        second[5] = new ShortcutData("Call Ann", new Intent(Intent.ACTION_DIAL), null, null,
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        // Its icon resource is gone from the package, as after that app updates: the bitmap shows.
        second[4] = new ShortcutData("Old icon", new Intent(Intent.ACTION_VIEW), "ic_removed",
                context().getPackageName(),
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        db.insertCollection(new CollectionData("Work",
                Arrays.asList(new SectionData(first), new SectionData(second))));
        // The id given on insert is passed to the editor through EXTRA_COLLECTION_ID, and the save
        // must keep it.
        long id = db.getCollections().get(0).id;

        Intent intent = new Intent(context(), EditCollectionActivity.class)
                .putExtra("EXTRA_COLLECTION_ID", id);
        EditCollectionActivity activity = Robolectric.buildActivity(EditCollectionActivity.class, intent)
                .setup().get();

        assertEquals("Work", ((EditText) activity.findViewById(R.id.edit_name)).getText().toString());
        // The app that no longer resolves shows as an empty slot.
        assertNull(slot(activity, 0, 0).findViewById(R.id.name));
        assertEquals("Mail", ((TextView) slot(activity, 0, 2).findViewById(R.id.name)).getText().toString());
        assertEquals("Call Ann", ((TextView) slot(activity, 1, 5).findViewById(R.id.name)).getText().toString());
        // "ic_removed" does not exist in this app's package, so the stored bitmap is used and the
        // icon is not null.
        assertNotNull(((ImageView) slot(activity, 1, 4).findViewById(R.id.icon)).getDrawable());

        // Remove the shortcut and rename; the app keeps its slot, the unresolved one is dropped.
        slot(activity, 1, 5).findViewById(R.id.remove).performClick();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("Mail only");
        // Only slot 5 of the second grid was cleared; the "Old icon" shortcut in slot 4 is left as
        // it was.
        activity.findViewById(R.id.save).performClick();
        assertTrue(activity.isFinishing());

        // Polls on the new name because the update is written in the background and the old row
        // stays until then.
        idleUntil(() -> "Mail only".equals(db.getCollection(id).name));
        CollectionData saved = db.getCollection(id);
        // Still one collection, so the save replaced the row under the same id instead of adding a
        // new one.
        assertEquals(1, db.getCollectionCount());
        assertEquals(2, saved.sections.size());
        // Slot 0 is null because the app that did not resolve was dropped on save.
        assertNull(saved.sections.get(0).items[0]);
        AppData app = (AppData) saved.sections.get(0).items[2];
        assertEquals("org.example.mail", app.packageName);
        assertEquals("org.example.mail.Main", app.className);
        // The second grid is kept, and its slot 5 is now null after the removal.
        assertNull(saved.sections.get(1).items[5]);
    }

    @Test
    public void reopensFromSavedStateAfterTheProcessWasKilled() {
        TestApps.installLauncherApp("org.example.mail", "Mail");
        ItemData[] items = new ItemData[9];
        items[1] = new AppData("org.example.mail", "org.example.mail.Main");
        db.insertCollection(new CollectionData("Work", Arrays.asList(new SectionData(items))));
        long id = db.getCollections().get(0).id;
        Intent intent = new Intent(context(), EditCollectionActivity.class)
                .putExtra("EXTRA_COLLECTION_ID", id);
        ActivityController<EditCollectionActivity> before =
                Robolectric.buildActivity(EditCollectionActivity.class, intent).setup();
        ((EditText) before.get().findViewById(R.id.edit_name)).setText("Work 2");
        Bundle state = new Bundle();
        before.pause().saveInstanceState(state).stop().destroy();

        // A new process has only the saved state, and a fresh view model.
        EditCollectionActivity activity = Robolectric.buildActivity(EditCollectionActivity.class, intent)
                .setup(state).get();
        assertEquals("Work 2", ((EditText) activity.findViewById(R.id.edit_name)).getText().toString());
        assertEquals("Mail", ((TextView) slot(activity, 0, 1).findViewById(R.id.name)).getText().toString());
        activity.findViewById(R.id.save).performClick();

        // Saving after the restore still updates the existing row, as the count of one shows.
        idleUntil(() -> "Work 2".equals(db.getCollection(id).name));
        assertEquals(1, db.getCollectionCount());
    }
}
