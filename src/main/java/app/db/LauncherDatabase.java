/*
 * SQLite storage for collections: each collection row owns ordered grid rows (sections), and each
 * grid row owns item rows that are either a launchable app component or a saved shortcut. Writers
 * are synchronized, run multi-row changes in one transaction, then send a local
 * ACTION_DATA_CHANGED broadcast that loaders listen for. Readers rebuild CollectionData trees by
 * nested queries: collection, then its grids by position, then each grid's items placed into a
 * nine-slot array by stored position. Foreign keys are turned on in onConfigure, so deleting a
 * collection or grid cascades to its children.
 */
package app.db;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppUtils;
import app.db.data.AppData;
import app.db.data.CollectionData;
import app.db.data.ItemData;
import app.db.data.SectionData;
import app.db.data.ShortcutData;

import java.util.ArrayList;
import java.util.List;

public abstract class LauncherDatabase extends SQLiteOpenHelper {

    /*--- Fields ---*/

    private Context context;

    /*--- Constructor ---*/

    LauncherDatabase(Context context, String databaseName, int version) {
        // A null factory gives the default cursor factory.
        super(context, databaseName, null, version);

        // Kept for package manager lookups when saving shortcuts and for sending change
        // broadcasts.
        this.context = context;
    }

    /*--- Methods ---*/

    public synchronized void insertCollection(CollectionData collectionData) {
        // Writes the collection, one grid row per section and one item row per filled slot inside
        // a single transaction, so if any insertOrThrow fails, everything rolls back and no
        // partial collection remains.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // Insert collection.
            ContentValues collectionValues = new ContentValues();
            collectionValues.put("collection_name", collectionData.name);

            // The generated row id is the foreign key for every section row written below.
            long collectionId = db.insertOrThrow("t_collection", null, collectionValues);

            // Insert sections.
            for (int i = 0; i < collectionData.sections.size(); i++) {
                SectionData sectionData = collectionData.sections.get(i);

                ContentValues collectionGridValues = new ContentValues();
                // The section's list index is stored as its position, so reading back ordered by
                // position restores list order.
                collectionGridValues.put("collection_grid_position", i);
                collectionGridValues.put("collection_fk", collectionId);

                long gridId = db.insertOrThrow("t_collection_grid", null, collectionGridValues);

                // Insert items for each section.
                for (int j = 0; j < sectionData.items.length; j++) {
                    // Slot index j is saved as the item's position; slots that are null or of
                    // another type produce no row, so two items in slots 0 and 4 give two rows
                    // with positions 0 and 4.
                    ItemData itemData = sectionData.items[j];

                    ContentValues sectionItemValues = null;

                    // Insert items into section.
                    if (itemData instanceof AppData) {
                        AppData appData = (AppData) itemData;

                        sectionItemValues = new ContentValues();
                        sectionItemValues.put("collection_item_position", j);
                        sectionItemValues.put("collection_item_type", "LAUNCHABLE");
                        sectionItemValues.put("launchable_package_name", appData.packageName);
                        sectionItemValues.put("launchable_activity_name", appData.className);
                        sectionItemValues.put("collection_grid_fk", gridId);
                    } else if (itemData instanceof ShortcutData) {
                        ShortcutData shortcutData = (ShortcutData) itemData;

                        sectionItemValues = new ContentValues();
                        sectionItemValues.put("collection_item_position", j);
                        sectionItemValues.put("collection_item_type", "SHORTCUT");
                        sectionItemValues.put("shortcut_name", shortcutData.name);
                        // The intent is stored as a URI string; the readers parse it back with
                        // AppUtils.parseIntentUri.
                        sectionItemValues.put("shortcut_intent", AppUtils.toUriString(shortcutData.intent, 0));

                        // The package of the activity the intent resolves to is stored so
                        // deleteItemsForPackage can find this shortcut later; it stays null when
                        // nothing resolves.
                        ComponentName sourceComponent = shortcutData.intent.resolveActivity(
                                context.getPackageManager()
                        );

                        sectionItemValues.put(
                                "shortcut_package_name",
                                sourceComponent != null ?
                                        sourceComponent.getPackageName() :
                                        null
                        );

                        sectionItemValues.put(
                                "shortcut_icon_resource_name",
                                shortcutData.iconResourceName
                        );

                        sectionItemValues.put(
                                "shortcut_icon_package_name",
                                shortcutData.iconPackageName
                        );

                        // The bitmap is stored as PNG bytes, which are lossless whatever the
                        // quality value; with no bitmap the column is set to null explicitly.
                        if (shortcutData.bitmap != null)
                            sectionItemValues.put(
                                    "shortcut_icon_bitmap",
                                    AppUtils.compressBitmap(
                                            shortcutData.bitmap,
                                            Bitmap.CompressFormat.PNG,
                                            100
                                    )
                            );
                        else
                            sectionItemValues.put("shortcut_icon_bitmap", (byte[]) null);

                        sectionItemValues.put(
                                "collection_grid_fk",
                                gridId
                        );
                    }

                    // Only AppData and ShortcutData produce values; any other slot is skipped.
                    if (sectionItemValues != null)
                        db.insertOrThrow("t_collection_item", null, sectionItemValues);
                }
            }

            // Without this mark, endTransaction rolls every insert back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Reached only when no exception left the transaction, so listeners reload after the
        // commit.
        Intent intent = new Intent("ACTION_DATA_CHANGED");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    public synchronized void deleteCollection(long collectionId) {
        // Only the collection row is deleted directly; with foreign keys enabled in onConfigure,
        // its grid rows and their item rows go by ON DELETE CASCADE.
        getWritableDatabase().delete(
                "t_collection",
                "collection_id = " + collectionId,
                null
        );

        // Sent even when no row matched the id.
        Intent intent = new Intent("ACTION_DATA_CHANGED");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    public synchronized CollectionData getCollection(long collectionId) {
        // Returns null when no collection has this id; otherwise it returns a full tree with
        // sections in stored position order.
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor;
        CollectionData collectionData = null;

        // Query collection.
        cursor = db.query(
                "t_collection",
                new String[]{"collection_id", "collection_name"},
                "collection_id = " + collectionId,
                null,
                null,
                null,
                null
        );

        // collection_id is the primary key, so at most one row matches.
        if (cursor.moveToFirst()) {
            // Dump values.
            long id = cursor.getLong(0);
            String name = cursor.getString(1);

            List<SectionData> sections = new ArrayList<>();

            // Query sections.
            Cursor sectionCursor = db.query(
                    "t_collection_grid",
                    new String[]{"collection_grid_id"},
                    "collection_fk = " + id,
                    null,
                    null,
                    null,
                    "collection_grid_position ASC"
            );

            while (sectionCursor.moveToNext()) {
                // Dump values.
                long sectionId = sectionCursor.getLong(0);

                // Each section is rebuilt as nine slots filled by stored position, which must lie
                // in 0 to 8 for this array; slots without a row stay null.
                ItemData[] items = new ItemData[9];

                // Query items for this section.
                Cursor sectionItemCursor = db.query(
                        "t_collection_item",
                        new String[]{
                                "collection_item_id",
                                "collection_item_position",
                                "collection_item_type",
                                "launchable_package_name",
                                "launchable_activity_name",
                                "shortcut_name",
                                "shortcut_intent",
                                "shortcut_icon_resource_name",
                                "shortcut_icon_package_name",
                                "shortcut_icon_bitmap"
                        },
                        "collection_grid_fk = " + sectionId,
                        null,
                        null,
                        null,
                        null
                );

                // Item rows come back unordered; placing them by position, not by row order, keeps
                // each one in its slot.
                while (sectionItemCursor.moveToNext()) {
                    // Dump values.
                    long itemId = sectionItemCursor.getLong(0);
                    int position = sectionItemCursor.getInt(1);
                    String type = sectionItemCursor.getString(2);

                    // Dump instance-specific values.
                    if (type.equals("LAUNCHABLE")) {
                        String packageName = sectionItemCursor.getString(3);
                        String activityName = sectionItemCursor.getString(4);

                        items[position] = new AppData(
                                itemId,
                                packageName,
                                activityName
                        );
                    } else if (type.equals("SHORTCUT")) {
                        String shortcutName = sectionItemCursor.getString(5);
                        String shortcutIntent = sectionItemCursor.getString(6);
                        // Icon name, icon package and bitmap are nullable columns, so each is
                        // checked with isNull before reading, and the blob is decoded only when
                        // present.
                        String iconResourceName = sectionItemCursor.isNull(7) ?
                                null :
                                sectionItemCursor.getString(7);
                        String iconPackageName = sectionItemCursor.isNull(8) ?
                                null :
                                sectionItemCursor.getString(8);
                        Bitmap iconBitmap = sectionItemCursor.isNull(9) ?
                                null :
                                AppUtils.decodeBitmap(sectionItemCursor.getBlob(9));

                        items[position] = new ShortcutData(
                                itemId,
                                shortcutName,
                                AppUtils.parseIntentUri(shortcutIntent, 0),
                                iconResourceName,
                                iconPackageName,
                                iconBitmap
                        );
                    }
                }

                // Each inner cursor is closed once its rows are read, before the next section is
                // queried.
                sectionItemCursor.close();

                SectionData sectionData = new SectionData(sectionId, items);
                sections.add(sectionData);
            }

            sectionCursor.close();

            collectionData = new CollectionData(
                    id,
                    name,
                    sections
            );
        }

        cursor.close();

        return collectionData;
    }

    public synchronized Cursor getCollectionsCursor() {
        // Feeds the loader: collection_id is aliased to _id as cursor adapters require, and a
        // correlated subquery counts item rows across all the collection's grids, so sections with
        // 3 and 5 items give items_count 8. LOCALIZED collation sorts names by the device locale,
        // and the caller owns and must close the cursor.
        return getReadableDatabase().rawQuery(
                "SELECT collection_id AS _id, " +
                        "collection_name AS name, " +
                        "(SELECT COUNT(*) FROM t_collection_item " +
                        "INNER JOIN t_collection_grid ON collection_grid_fk = collection_grid_id " +
                        "WHERE collection_fk = collection_id) AS items_count FROM t_collection " +
                        "ORDER BY collection_name COLLATE LOCALIZED ASC",
                null
        );
    }

    public synchronized List<CollectionData> getCollections() {
        // Same tree building as getCollection, repeated for every collection in unspecified row
        // order; an empty table gives an empty list, not null.
        List<CollectionData> dataList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        // Query collections.
        Cursor cursor = db.query(
                "t_collection",
                new String[]{"collection_id", "collection_name"},
                null,
                null,
                null,
                null,
                null
        );

        while (cursor.moveToNext()) {
            // Dump values.
            long id = cursor.getLong(0);
            String name = cursor.getString(1);

            List<SectionData> sections = new ArrayList<>();

            // Query sections.
            Cursor sectionCursor = db.query(
                    "t_collection_grid",
                    new String[]{"collection_grid_id"},
                    "collection_fk = " + id,
                    null,
                    null,
                    null,
                    "collection_grid_position ASC"
            );

            while (sectionCursor.moveToNext()) {
                // Dump values.
                long sectionId = sectionCursor.getLong(0);

                // Same nine-slot placement by stored position as in getCollection.
                ItemData[] items = new ItemData[9];

                // Query items for this section.
                Cursor sectionItemCursor = db.query(
                        "t_collection_item",
                        new String[]{
                                "collection_item_id",
                                "collection_item_position",
                                "collection_item_type",
                                "launchable_package_name",
                                "launchable_activity_name",
                                "shortcut_name",
                                "shortcut_intent",
                                "shortcut_icon_resource_name",
                                "shortcut_icon_package_name",
                                "shortcut_icon_bitmap"
                        },
                        "collection_grid_fk = " + sectionId,
                        null,
                        null,
                        null,
                        null
                );

                while (sectionItemCursor.moveToNext()) {
                    // Dump values.
                    long itemId = sectionItemCursor.getLong(0);
                    int position = sectionItemCursor.getInt(1);
                    String type = sectionItemCursor.getString(2);

                    // Dump instance-specific values.
                    if (type.equals("LAUNCHABLE")) {
                        String packageName = sectionItemCursor.getString(3);
                        String activityName = sectionItemCursor.getString(4);

                        items[position] = new AppData(
                                itemId,
                                packageName,
                                activityName
                        );
                    } else if (type.equals("SHORTCUT")) {
                        String shortcutName = sectionItemCursor.getString(5);
                        String shortcutIntent = sectionItemCursor.getString(6);
                        String iconResourceName = sectionItemCursor.isNull(7) ?
                                null :
                                sectionItemCursor.getString(7);
                        String iconPackageName = sectionItemCursor.isNull(8) ?
                                null :
                                sectionItemCursor.getString(8);
                        Bitmap iconBitmap = sectionItemCursor.isNull(9) ?
                                null :
                                AppUtils.decodeBitmap(sectionItemCursor.getBlob(9));

                        items[position] = new ShortcutData(
                                itemId,
                                shortcutName,
                                AppUtils.parseIntentUri(shortcutIntent, 0),
                                iconResourceName,
                                iconPackageName,
                                iconBitmap
                        );
                    }
                }

                sectionItemCursor.close();

                SectionData sectionData = new SectionData(sectionId, items);
                sections.add(sectionData);
            }

            sectionCursor.close();

            CollectionData collectionData = new CollectionData(
                    id,
                    name,
                    sections
            );

            dataList.add(collectionData);
        }

        cursor.close();

        return dataList;
    }

    public synchronized int getCollectionCount() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM t_collection",
                null
        );

        int count;

        // COUNT(*) always yields exactly one row, so moveToFirst needs no check.
        cursor.moveToFirst();
        count = cursor.getInt(0);

        cursor.close();

        return count;
    }

    public synchronized void updateCollection(CollectionData collectionData) {
        // Rewrites a collection in one transaction: it renames the collection, deletes all its
        // grid rows (their items go by cascade), and reinserts sections and items from the given
        // data, so section and item ids change on every update.
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // Update name.
            ContentValues values = new ContentValues();
            values.put("collection_name", collectionData.name);

            // If no row has this id, nothing is renamed, and inserting grid rows that reference it
            // then fails the foreign key check and throws, which rolls the transaction back.
            db.update(
                    "t_collection",
                    values,
                    "collection_id = " + collectionData.id,
                    null
            );

            // Delete all sections of this collection.
            db.delete(
                    "t_collection_grid",
                    "collection_fk = " + collectionData.id,
                    null
            );

            // Insert sections.
            for (int i = 0; i < collectionData.sections.size(); i++) {
                SectionData sectionData = collectionData.sections.get(i);

                ContentValues sectionValues = new ContentValues();
                // Same layout as insertCollection: list index becomes section position and slot
                // index becomes item position.
                sectionValues.put("collection_grid_position", i);
                sectionValues.put("collection_fk", collectionData.id);

                long sectionId = db.insertOrThrow("t_collection_grid", null, sectionValues);

                // Insert items for each section.
                for (int j = 0; j < sectionData.items.length; j++) {
                    ItemData itemData = sectionData.items[j];

                    ContentValues sectionItemValues = null;

                    // Insert items into section.
                    if (itemData instanceof AppData) {
                        AppData appData = (AppData) itemData;

                        sectionItemValues = new ContentValues();
                        sectionItemValues.put("collection_item_position", j);
                        sectionItemValues.put("collection_item_type", "LAUNCHABLE");
                        sectionItemValues.put("launchable_package_name", appData.packageName);
                        sectionItemValues.put("launchable_activity_name", appData.className);
                        sectionItemValues.put("collection_grid_fk", sectionId);
                    } else if (itemData instanceof ShortcutData) {
                        ShortcutData shortcutData = (ShortcutData) itemData;

                        sectionItemValues = new ContentValues();
                        sectionItemValues.put("collection_item_position", j);
                        sectionItemValues.put("collection_item_type", "SHORTCUT");
                        sectionItemValues.put("shortcut_name", shortcutData.name);
                        sectionItemValues.put("shortcut_intent", AppUtils.toUriString(shortcutData.intent, 0));

                        ComponentName sourceComponent = shortcutData.intent.resolveActivity(
                                context.getPackageManager()
                        );

                        sectionItemValues.put(
                                "shortcut_package_name",
                                sourceComponent != null ?
                                        sourceComponent.getPackageName() :
                                        null
                        );

                        sectionItemValues.put(
                                "shortcut_icon_resource_name",
                                shortcutData.iconResourceName
                        );

                        sectionItemValues.put(
                                "shortcut_icon_package_name",
                                shortcutData.iconPackageName
                        );

                        if (shortcutData.bitmap != null)
                            sectionItemValues.put(
                                    "shortcut_icon_bitmap",
                                    AppUtils.compressBitmap(
                                            shortcutData.bitmap,
                                            Bitmap.CompressFormat.PNG,
                                            100
                                    )
                            );
                        else
                            sectionItemValues.put("shortcut_icon_bitmap", (byte[]) null);

                        sectionItemValues.put(
                                "collection_grid_fk",
                                sectionId
                        );
                    }

                    if (sectionItemValues != null)
                        db.insertOrThrow("t_collection_item", null, sectionItemValues);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        Intent intent = new Intent("ACTION_DATA_CHANGED");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    public synchronized void deleteItemsForPackage(String packageName) {
        SQLiteDatabase db = getWritableDatabase();

        // String.valueOf turns a null package into the text "null", so the selection arguments
        // never hold null.
        String packageArg = String.valueOf(packageName);

        // Matches app entries and shortcuts whose intent resolved to this package when they were
        // saved.
        Cursor cursor = db.query(
                "t_collection_item",
                new String[]{"collection_item_id"},
                "launchable_package_name = ? OR shortcut_package_name = ?",
                new String[]{packageArg, packageArg},
                null,
                null,
                null
        );

        // Nothing matches, so it returns early without a broadcast and without building an empty
        // IN () list.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        // Build an ID list for later deletions.
        StringBuilder sb = new StringBuilder();
        // Builds a list such as (3,7,12): a comma goes before every id except the first row's.
        sb.append('(');
        while (cursor.moveToNext()) {
            if (!cursor.isFirst())
                sb.append(',');
            sb.append(cursor.getLong(0));
        }
        sb.append(')');

        cursor.close();

        // The ids are longs read from the database, so joining them as text forms valid SQL;
        // sections left empty keep their grid rows.
        db.delete("t_collection_item", "collection_item_id IN " + sb.toString(), null);

        // Notify supervisors of data update.
        Intent intent = new Intent("ACTION_DATA_CHANGED");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        // SQLite leaves foreign keys off by default; without this, the ON DELETE CASCADE clauses
        // do nothing, and deletes leave orphan grid and item rows.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Three tables form the tree, and each child's foreign key cascades on delete.
        db.execSQL("CREATE TABLE t_collection ( " +
                "collection_id INTEGER PRIMARY KEY, " +
                "collection_name TEXT NOT NULL )"
        );

        db.execSQL("CREATE TABLE t_collection_grid ( " +
                "collection_grid_id INTEGER PRIMARY KEY, " +
                "collection_grid_position INTEGER NOT NULL, " +
                "collection_fk INTEGER NOT NULL, " +
                "FOREIGN KEY (collection_fk) REFERENCES t_collection (collection_id) ON DELETE CASCADE )"
        );

        db.execSQL("CREATE INDEX collection_fk_index ON t_collection_grid (collection_fk)");

        // One wide table holds both item kinds; collection_item_type says which group of nullable
        // columns is filled.
        db.execSQL("CREATE TABLE t_collection_item ( " +
                "collection_item_id INTEGER PRIMARY KEY, " +
                "collection_item_position INTEGER NOT NULL, " +
                "collection_item_type TEXT NOT NULL, " +
                "launchable_package_name TEXT DEFAULT NULL, " +
                "launchable_activity_name TEXT DEFAULT NULL, " +
                "shortcut_name TEXT DEFAULT NULL, " +
                "shortcut_intent TEXT DEFAULT NULL, " +
                "shortcut_package_name TEXT DEFAULT NULL, " +
                "shortcut_icon_resource_name TEXT DEFAULT NULL, " +
                "shortcut_icon_package_name TEXT DEFAULT NULL, " +
                "shortcut_icon_bitmap BLOB DEFAULT NULL, " +
                "collection_grid_fk INTEGER NOT NULL, " +
                "FOREIGN KEY (collection_grid_fk) REFERENCES t_collection_grid (collection_grid_id) ON DELETE CASCADE )"
        );

        // The package indexes serve deleteItemsForPackage, and the grid index serves the
        // per-section item queries.
        db.execSQL("CREATE INDEX launchable_package_name_index ON t_collection_item (launchable_package_name)");
        db.execSQL("CREATE INDEX shortcut_package_name_index ON t_collection_item (shortcut_package_name)");
        db.execSQL("CREATE INDEX collection_grid_fk_index ON t_collection_item (collection_grid_fk)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
