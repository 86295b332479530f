/*
 * Checks that a full package-removal broadcast clears every stored item of that package, both apps
 * and shortcuts, drops its boolean preference, and sends one local "ACTION_DATA_CHANGED". setUp
 * saves one collection whose nine-slot section holds a mail app, a clock app and a mail shortcut,
 * and flags both packages in the default preferences. The removal test waits until the mail flag
 * disappears, then idles the main looper so the local broadcast is counted before the database and
 * counter are read.
 */
package com.dravovia.receiver;

import static com.dravovia.TestApps.context;
import static com.dravovia.TestApps.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import app.db.LaunchAppDatabase;
import app.db.data.AppData;
import app.db.data.CollectionData;
import app.db.data.ItemData;
import app.db.data.SectionData;
import app.db.data.ShortcutData;

import com.dravovia.TestApps;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppUninstallReceiverTest {

    private LaunchAppDatabase db;
    private SharedPreferences prefs;
    /**
     * This is incremented by the local receiver; one removal must produce exactly one change
     * notice.
     */
    private int dataChanges;

    @Before
    public void setUp() {
        // Each test starts from an empty database, so the first collection read back is the one
        // saved here.
        TestApps.resetDatabase();
        db = LaunchAppDatabase.getInstance(context());
        prefs = PreferenceManager.getDefaultSharedPreferences(context());
        // Only mail is installed; clock exists only as a stored item, which shows that the
        // receiver touches just the named package.
        TestApps.installLauncherApp("org.example.mail", "Mail");
        TestApps.install("org.example.mail", "Compose", Intent.ACTION_SEND, null);

        // The nine slots match the section size, and slots left unset stay null.
        ItemData[] slots = new ItemData[9];
        slots[0] = new AppData("org.example.mail", "org.example.mail.Main");
        slots[1] = new AppData("org.example.clock", "org.example.clock.Main");
        // A shortcut tagged with the mail package must go too, not only AppData entries.
        slots[2] = new ShortcutData("Write", new Intent(Intent.ACTION_SEND), "icon", "org.example.mail", null);
        db.insertCollection(new CollectionData("Work", Collections.singletonList(new SectionData(slots))));
        // Both flags are set, so the test can show that only the removed package's flag is
        // dropped.
        prefs.edit().putBoolean("org.example.mail", true).putBoolean("org.example.clock", true).commit();

        // The receiver is registered with the local manager, so only in-process broadcasts of this
        // action are counted.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dataChanges++;
            }
        }, new IntentFilter("ACTION_DATA_CHANGED"));
    }

    @Test
    public void removingAPackageDropsItsItemsAndItsBlacklistFlag() {
        // Robolectric registers the manifest's receiver without the filter's data scheme.
        for (ShadowApplication.Wrapper wrapper :
                shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // A filter with no data scheme matches only intents that carry no data, so the
            // package: URI below would not reach the receiver.
            if (wrapper.getBroadcastReceiver() instanceof AppUninstallReceiver)
                wrapper.getIntentFilter().addDataScheme("package");
        }
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED,
                Uri.parse("package:org.example.mail")));
        // This polls until the mail flag is gone, which marks the receiver's work as done.
        idleUntil(() -> !prefs.contains("org.example.mail"));
        // LocalBroadcastManager delivers through the main looper, so idling makes dataChanges
        // current.
        shadowOf(Looper.getMainLooper()).idle();

        ItemData[] slots = db.getCollections().get(0).sections.get(0).items;
        assertNull(slots[0]);
        assertEquals("org.example.clock", ((AppData) slots[1]).packageName);
        // The shortcut slot is cleared as well because its package was mail.
        assertNull(slots[2]);
        assertTrue(prefs.getBoolean("org.example.clock", false));
        assertEquals(1, dataChanges);
    }

    @Test
    public void otherActionsDoNothing() {
        // ACTION_PACKAGE_REMOVED also arrives when a package is being replaced, so only the
        // fully-removed action may trigger cleanup.
        new AppUninstallReceiver().onReceive(context(),
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.mail")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("org.example.mail",
                ((AppData) db.getCollections().get(0).sections.get(0).items[0]).packageName);
        assertTrue(prefs.getBoolean("org.example.mail", false));
        assertEquals(0, dataChanges);
    }
}
