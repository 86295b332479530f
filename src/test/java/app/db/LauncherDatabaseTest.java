/*
 * Tests LaunchAppDatabase on a fresh database for each test. Collections of nine-slot sections are
 * written, read back, updated and deleted, and the tests check slot positions, the rows left in
 * t_collection_grid and t_collection_item, the list cursor's counts and order, and removal by
 * package. The helpers build sections from slot and item pairs and count table rows directly.
 */
package app.db;

import static com.dravovia.TestApps.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.db.data.AppData;
import app.db.data.CollectionData;
import app.db.data.ItemData;
import app.db.data.SectionData;
import app.db.data.ShortcutData;

import com.dravovia.TestApps;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherDatabaseTest {

    private LaunchAppDatabase db;

    @Before
    public void setUp() {
        // The database is reset before every test, so getCollections() holds only what that test
        // inserted and get(0) finds it.
        TestApps.resetDatabase();
        db = LaunchAppDatabase.getInstance(context());
    }

    /**
     * Takes alternating slot indexes and items, so section(0, a, 8, s) fills slots 0 and 8 and
     * leaves slots 1 to 7 null; section() gives a section with all nine slots empty.
     */
    private static SectionData section(Object... slotsAndItems) {
        ItemData[] items = new ItemData[9];
        for (int i = 0; i < slotsAndItems.length; i += 2)
            items[(Integer) slotsAndItems[i]] = (ItemData) slotsAndItems[i + 1];
        return new SectionData(items);
    }

    private static AppData app(String packageName) {
        return new AppData(packageName, packageName + ".Main");
    }

    /**
     * Counts the rows of a table directly, which checks what the database stored rather than what
     * its API returns.
     */
    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
    }

    @Test
    public void sectionsAndSlotsKeepTheirPlacesAndGapsThroughARoundTrip() {
        ShortcutData shortcut = new ShortcutData("Call", new Intent(Intent.ACTION_DIAL), "ic_call",
                "org.example.phone", null);
        db.insertCollection(new CollectionData("Work", Arrays.asList(
                section(0, app("org.example.a"), 8, shortcut),
                section(2, app("org.example.b")))));

        // Only one collection exists, so get(0) supplies the id that is then read back in full.
        CollectionData read = db.getCollection(db.getCollections().get(0).id);
        assertEquals("Work", read.name);
        assertEquals(2, read.sections.size());
        ItemData[] first = read.sections.get(0).items;
        assertEquals("org.example.a", ((AppData) first[0]).packageName);
        assertEquals("org.example.a.Main", ((AppData) first[0]).className);
        // Empty slots 1 to 7 stay null rather than closing up, so the shortcut keeps slot 8.
        for (int i = 1; i < 8; i++)
            assertNull(first[i]);
        ShortcutData readShortcut = (ShortcutData) first[8];
        assertEquals("Call", readShortcut.name);
        assertEquals(Intent.ACTION_DIAL, readShortcut.intent.getAction());
        assertEquals("ic_call", readShortcut.iconResourceName);
        assertEquals("org.example.phone", readShortcut.iconPackageName);
        // A null bitmap is read back as null.
        assertNull(readShortcut.bitmap);
        assertEquals("org.example.b", ((AppData) read.sections.get(1).items[2]).packageName);
        // No collection has that id, so getCollection returns null.
        assertNull(db.getCollection(read.id + 1));
    }

    @Test
    public void updateKeepsTheIdAndReplacesTheSections() {
        db.insertCollection(new CollectionData("Old", Arrays.asList(
                section(0, app("org.example.a")), section(1, app("org.example.b")))));
        long id = db.getCollections().get(0).id;

        // The same id with a new name and one section whose only item is in slot 4.
        db.updateCollection(new CollectionData(id, "New",
                Collections.singletonList(section(4, app("org.example.c")))));

        CollectionData read = db.getCollection(id);
        assertEquals("New", read.name);
        assertEquals(1, read.sections.size());
        assertEquals("org.example.c", ((AppData) read.sections.get(0).items[4]).packageName);
        // The update changed the existing collection and added no second one.
        assertEquals(1, db.getCollectionCount());
        // One item row means the two old items were removed, not kept next to the new one.
        assertEquals(1, rows("t_collection_item"));
    }

    @Test
    public void deletingACollectionDeletesItsSectionsAndItems() {
        db.insertCollection(new CollectionData("Gone", Arrays.asList(
                section(0, app("org.example.a")), section(1, app("org.example.b")))));
        db.insertCollection(new CollectionData("Kept", Collections.singletonList(
                section(0, app("org.example.c")))));

        db.deleteCollection(db.getCollections().get(0).id);

        assertEquals(1, db.getCollectionCount());
        assertEquals("Kept", db.getCollections().get(0).name);
        // One section row and one item row, which match Kept, so Gone's two sections and two items
        // were deleted with it.
        assertEquals(1, rows("t_collection_grid"));
        assertEquals(1, rows("t_collection_item"));
    }

    @Test
    public void theListCursorCountsItemsOverAllSectionsAndSortsByName() {
        // Tools holds 3 + 4 = 7 items across two sections, and Games is a single empty section.
        db.insertCollection(new CollectionData("Tools", Arrays.asList(
                section(0, app("a"), 1, app("b"), 2, app("c")),
                section(0, app("d"), 3, app("e"), 5, app("f"), 8, app("g")))));
        db.insertCollection(new CollectionData("Games", Collections.singletonList(section())));

        Cursor cursor = db.getCollectionsCursor();
        cursor.moveToFirst();
        // Games comes first by name although it was inserted second, and its empty section counts
        // 0.
        assertEquals("Games", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("items_count")));
        cursor.moveToNext();
        assertEquals("Tools", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals(7, cursor.getInt(cursor.getColumnIndex("items_count")));
        cursor.close();
    }

    @Test
    public void deletingAPackagesItemsMatchesAppsAndTheShortcutsItServes() {
        // Installs a package whose activity handles ACTION_DIAL, so the Call shortcut resolves to
        // that package and the Web shortcut's ACTION_VIEW does not.
        TestApps.install("org.example.phone", "Phone", Intent.ACTION_DIAL, null);
        ShortcutData call = new ShortcutData("Call", new Intent(Intent.ACTION_DIAL), null, null, null);
        ShortcutData web = new ShortcutData("Web", new Intent(Intent.ACTION_VIEW), null, null, null);
        db.insertCollection(new CollectionData("Mixed", Collections.singletonList(
                section(0, app("org.example.phone"), 1, call, 2, web, 3, app("org.example.mail")))));

        db.deleteItemsForPackage("org.example.phone");

        ItemData[] items = db.getCollections().get(0).sections.get(0).items;
        // The package's app item and the shortcut it serves are set to null in place, while the
        // other two items keep slots 2 and 3.
        assertNull(items[0]);
        assertNull(items[1]);
        assertEquals("Web", ((ShortcutData) items[2]).name);
        assertEquals("org.example.mail", ((AppData) items[3]).packageName);
    }
}
