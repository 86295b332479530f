/*
 * Robolectric tests of the editor for a new collection. They pick apps and shortcuts into grid
 * slots through the picker dialog and save to the database, and they also cover restoring after
 * process death, a blank name, adding and removing grids, the six-item limit and reordering by
 * drag. Every test starts from a reset database and installs its own fake apps. The helpers find
 * the picker by its fragment tag, wait until its lists have adapters, and lay them out so rows can
 * be read and clicked. Saving runs off the main thread, so results are read through idleUntil.
 */
package com.dravovia.activity;

import static com.dravovia.TestApps.context;
import static com.dravovia.TestApps.idleUntil;
import static com.dravovia.TestApps.slot;
import static com.dravovia.TestApps.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.db.LaunchAppDatabase;
import app.db.data.AppData;
import app.db.data.CollectionData;
import app.db.data.ShortcutData;
import app.model.AppItem;

import com.dravovia.TestApps;
import com.dravovia.free.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddCollectionActivityTest {

    @Before
    public void setUp() {
        // The database singleton outlives a test in the same class loader; without this reset,
        // collections saved by one test would change the counts seen by the next.
        TestApps.resetDatabase();
    }

    /**
     * Returns null while the picker is not shown; the tag must match the one the activity uses
     * when it shows the picker.
     */
    private static DialogFragment picker(AddCollectionActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SelectCollectionItemDialogFragment");
    }

    private static RecyclerView pickerList(AddCollectionActivity activity, int id) {
        // The dialog, its view and the list's adapter can appear on later looper passes, so every
        // link in the chain is checked before the list is used.
        idleUntil(() -> picker(activity) != null && picker(activity).getDialog() != null
                && picker(activity).getDialog().findViewById(id) != null
                && ((RecyclerView) picker(activity).getDialog().findViewById(id)).getAdapter() != null);
        RecyclerView list = picker(activity).getDialog().findViewById(id);
        // The test does not lay out the dialog's window, so the list is measured and laid out at
        // 800 by 800 px here; without this no view holders exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        return list;
    }

    private static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        // Assumes every row fits in the 800 px laid out above; a row beyond that has no view
        // holder, and this loop would throw.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            labels.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.name)).getText().toString());
        return labels;
    }

    @Test
    public void addsAnAppAndAShortcutAndSavesTheCollection() {
        TestApps.installLauncherApp("org.example.mail", "Mail");
        TestApps.installLauncherApp("org.example.clock", "Clock");
        TestApps.install("org.example.contacts", "Direct dial", Intent.ACTION_CREATE_SHORTCUT, null);

        AddCollectionActivity activity = Robolectric.setupActivity(AddCollectionActivity.class);

        // An app in slot 0: the Apps tab lists the launcher activities sorted by label.
        slot(activity, 0, 0).performClick();
        RecyclerView apps = pickerList(activity, R.id.recycler_view_launchables);
        // Three labels, sorted by name, and one of them is not installed by this test; Mail is at
        // index 2, which the next line clicks.
        assertEquals("[Clock, Floating Collections, Mail]", labels(apps).toString());
        apps.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Picking an app closes the picker; waiting for that ensures slot 0 has been rebound with
        // the picked app before it is read.
        idleUntil(() -> picker(activity) == null);
        assertEquals("Mail", ((TextView) slot(activity, 0, 0).findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) slot(activity, 0, 0).findViewById(R.id.icon)).getDrawable());

        // The next pick leaves out the app already in the collection.
        slot(activity, 0, 1).performClick();
        // Mail is left out because it already fills slot 0, while the other two entries remain.
        assertEquals("[Clock, Floating Collections]",
                labels(pickerList(activity, R.id.recycler_view_launchables)).toString());
        // Dismissing without a pick leaves slot 1 empty, which the final check on items[1] relies
        // on.
        picker(activity).dismiss();
        idleUntil(() -> picker(activity) == null);

        // A shortcut in slot 4: the provider is started for a result, which fills the slot.
        slot(activity, 0, 4).performClick();
        idleUntil(() -> picker(activity) != null && picker(activity).getDialog() != null);
        ((ViewPager) picker(activity).getDialog().findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView providers = pickerList(activity, R.id.recycler_view_shortcut_providers);
        providers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The provider never runs: the test reads the intent the activity started for a result and
        // answers it itself.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, started.intent.getAction());

        Intent call = new Intent(Intent.ACTION_DIAL);
        Intent result = new Intent();
        // The result carries the three standard shortcut extras (target intent, name and a 4 by 4
        // bitmap icon), which become the ShortcutData checked after the save.
        result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, call);
        result.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Ann");
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Delivering RESULT_OK fills slot 4 and closes the picker, which the next line waits for.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idleUntil(() -> picker(activity) == null);

        ((EditText) activity.findViewById(R.id.edit_name)).setText("Work");
        activity.findViewById(R.id.save).performClick();
        // Save finishes the activity at once while the write runs in the background, so the row
        // count is polled below.
        assertTrue(activity.isFinishing());

        LaunchAppDatabase db = LaunchAppDatabase.getInstance(context());
        idleUntil(() -> db.getCollectionCount() == 1);
        CollectionData saved = db.getCollections().get(0);
        assertEquals("Work", saved.name);
        assertEquals(1, saved.sections.size());
        AppData app = (AppData) saved.sections.get(0).items[0];
        assertEquals("org.example.mail", app.packageName);
        assertEquals("org.example.mail.Main", app.className);
        ShortcutData shortcut = (ShortcutData) saved.sections.get(0).items[4];
        assertEquals("Call Ann", shortcut.name);
        assertEquals(Intent.ACTION_DIAL, shortcut.intent.getAction());
        assertNotNull(shortcut.bitmap);
        // Slot 1 was never filled, so the saved grid holds null there, and the other items keep
        // their indexes, such as the shortcut at index 4.
        assertNull(saved.sections.get(0).items[1]);
    }

    @Test
    public void reopensWithOneGridAfterTheProcessWasKilled() {
        Bundle state = new Bundle();
        // The first activity runs all the way to destroy, leaving only the bundle, as the system
        // would keep it when the process is killed.
        Robolectric.buildActivity(AddCollectionActivity.class).setup()
                .pause().saveInstanceState(state).stop().destroy();

        // A new process has only the saved state, and a fresh view model.
        AddCollectionActivity activity = Robolectric.buildActivity(AddCollectionActivity.class)
                .setup(state).get();
        // Restored from the bundle alone, the editor shows exactly one grid.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view_grids))
                .getAdapter().getItemCount());
    }

    @Test
    public void saveWithABlankNameShowsTheRequiredMessageAndStays() {
        AddCollectionActivity activity = Robolectric.setupActivity(AddCollectionActivity.class);
        ((EditText) activity.findViewById(R.id.edit_name)).setText("   ");
        activity.findViewById(R.id.save).performClick();

        assertEquals("A collection name is required", snackbar(activity));
        assertFalse(activity.isFinishing());
        // Nothing was written; the count is zero only because setUp cleared the database.
        assertEquals(0, LaunchAppDatabase.getInstance(context()).getCollectionCount());
    }

    @Test
    public void gridsCanBeAddedAndRemovedButTheLastOneStays() {
        AddCollectionActivity activity = Robolectric.setupActivity(AddCollectionActivity.class);
        RecyclerView grids = activity.findViewById(R.id.recycler_view_grids);
        // Adding a grid reaches the adapter without idling, so the count is read straight away.
        activity.findViewById(R.id.add_grid).performClick();
        assertEquals(2, grids.getAdapter().getItemCount());

        grids.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        // Idling lets the removal reach the adapter before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grids.getAdapter().getItemCount());
        grids.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        // Removing the last grid is refused: the count stays 1 and a snackbar gives the reason.
        assertEquals(1, grids.getAdapter().getItemCount());
        assertEquals("There must be at least one grid", snackbar(activity));
    }

    @Test
    public void aFilledSlotCanBeClearedAndSixFilledSlotsShowTheUpgradePrompt() {
        ComponentName mail = TestApps.installLauncherApp("org.example.mail", "Mail");
        ResolveInfo info = context().getPackageManager().resolveActivity(
                new Intent().setComponent(mail), 0);
        AddCollectionActivity activity = Robolectric.setupActivity(AddCollectionActivity.class);
        // Slots 0 to 5 of grid 0 are filled by calling onItemSelected directly, skipping the
        // picker; each call builds a new AppItem for the same activity.
        for (int i = 0; i < 6; i++)
            activity.onItemSelected(new AppItem(mail.getPackageName(), mail.getClassName(), info,
                    context().getPackageManager()), 0, i);
        shadowOf(Looper.getMainLooper()).idle();

        // Slot 6 is empty, yet clicking it opens no picker, because six filled slots reach the
        // limit named in the prompt.
        slot(activity, 0, 6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(picker(activity));
        assertEquals("Upgrade to Pro to add more items", snackbar(activity));

        // Clearing one frees room under the limit, and the picker opens again.
        slot(activity, 0, 0).findViewById(R.id.remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        slot(activity, 0, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(picker(activity));
    }

    /** Presses the view and moves the finger onto the target, as a drag does. */
    private static void drag(RecyclerView list, View handle, View target) {
        // Both rectangles are turned into the list's coordinates, because the touch events go to
        // the list and not to the handle or the target.
        Rect from = new Rect();
        handle.getDrawingRect(from);
        list.offsetDescendantRectToMyCoords(handle, from);
        Rect to = new Rect();
        target.getDrawingRect(to);
        list.offsetDescendantRectToMyCoords(target, to);
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
                from.centerX(), from.centerY(), 0));
        // Twenty moves 16 ms apart step linearly between the two centres; from x=50 to x=250, step
        // 10 gives x=150. Idling after each move lets the list react before the next one.
        for (int step = 1; step <= 20; step++) {
            float x = from.centerX() + (to.centerX() - from.centerX()) * step / 20f;
            float y = from.centerY() + (to.centerY() - from.centerY()) * step / 20f;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The up event comes at 400 ms, after the last move at 320 ms, and releases the item at
        // the target's centre.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP,
                to.centerX(), to.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(View slot) {
        TextView name = slot.findViewById(R.id.name);
        // Empty slots have no name view and print as "-", so a row of slots reads like "Clock -
        // Mail".
        return name == null ? "-" : name.getText().toString();
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void slotsAndGridsMoveByDragging() {
        ComponentName mail = TestApps.installLauncherApp("org.example.mail", "Mail");
        ComponentName clock = TestApps.installLauncherApp("org.example.clock", "Clock");
        AddCollectionActivity activity = Robolectric.setupActivity(AddCollectionActivity.class);
        for (ComponentName app : new ComponentName[]{mail, clock}) {
            ResolveInfo info = context().getPackageManager().resolveActivity(new Intent().setComponent(app), 0);
            // Mail goes into slot 0 and Clock into slot 1 of the first grid.
            activity.onItemSelected(new AppItem(app.getPackageName(), app.getClassName(), info,
                    context().getPackageManager()), 0, app == mail ? 0 : 1);
        }
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grids = activity.findViewById(R.id.recycler_view_grids);
        // The dragged item swaps with each slot it passes: Mail, Clock, - becomes Clock, Mail, -
        // and then Clock, -, Mail, as the assertion spells out.
        drag(grids, slot(activity, 0, 0).findViewById(R.id.drag), slot(activity, 0, 2));
        assertEquals("Clock - Mail", name(slot(activity, 0, 0)) + " " + name(slot(activity, 0, 1))
                + " " + name(slot(activity, 0, 2)));

        // The filled grid goes below a new empty one.
        activity.findViewById(R.id.add_grid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new grid is appended at position 1; dragging the filled grid 0 onto it puts the
        // empty grid first and Clock's grid second.
        drag(grids, grids.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.drag),
                grids.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("- Clock", name(slot(activity, 0, 0)) + " " + name(slot(activity, 1, 0)));
    }
}
