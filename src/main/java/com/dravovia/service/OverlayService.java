/*
 * Runs as a foreground service that draws two overlay windows: a small menu icon and, below it, a
 * RecyclerView of collections that each tap adds to or removes from the window manager.
 * Collections are read from LaunchAppDatabase in a background AsyncTask, and each finished load
 * sets a new adapter, while each collection's open flag and page live on in the service's two
 * LongSparseArrays. Local broadcasts drive it: a data change reloads, and the blacklist actions
 * hide or show the icon. onCreate sets up the window manager, views and receiver that everything
 * else uses, and onDestroy undoes those steps.
 */
package com.dravovia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.LongSparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.collections.CollectionAdapter;
import app.db.LaunchAppDatabase;
import app.db.data.CollectionData;
import app.db.data.ItemData;
import app.db.data.SectionData;
import app.model.AppItem;
import app.model.Item;
import app.model.ItemGroup;
import app.model.ItemRow;
import app.model.LabeledItem;
import app.model.ShortcutItem;

import com.dravovia.activity.BaseEditCollectionActivity;
import com.dravovia.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the floating menu over other apps while it runs. A tap on the menu opens the saved
 * collections and another tap closes them; the menu hides while a blacklisted app is in front.
 */
public class OverlayService extends Service {

    /**
     * True while the service lives; the start switch of the settings reads it.
     */
    public static boolean running = false;

    private WindowManager windowManager;
    private Context themedContext;
    private ImageView floatingMenu;
    private RecyclerView collectionsView;
    private WindowManager.LayoutParams collectionsParams;
    /**
     * Tracks whether collectionsView is attached to the window manager; every add and remove goes
     * through openCollections and closeCollections, which keeps this flag in step.
     */
    private boolean collectionsOpen = false;
    /**
     * The load in flight, or null once its result has been applied; loadCollections and onDestroy
     * cancel it.
     */
    private LoadCollectionsTask loadTask;

    /**
     * Open state and page of each collection, kept across reloads by collection id.
     */
    private LongSparseArray<Boolean> checkedStates = new LongSparseArray<>();
    /**
     * Both arrays are created once per service and handed to every new adapter, which is how the
     * state outlives a reload.
     */
    private LongSparseArray<Integer> savedPositions = new LongSparseArray<>();

    /**
     * Registered in onCreate for the three actions in its filter and unregistered in onDestroy;
     * LocalBroadcastManager delivers on the main thread, so the views can be touched directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A data change starts a fresh load, and loadCollections cancels any earlier one still
            // running.
            if ("ACTION_DATA_CHANGED".equals(action)) {
                loadCollections();
            } else if ("ACTION_BLACKLISTED".equals(action)) {
                // Closing first also removes the list window, so no part of the overlay stays over
                // a blacklisted app; GONE hides the icon while its window stays added.
                closeCollections();
                floatingMenu.setVisibility(View.GONE);
            } else if ("ACTION_NON_BLACKLISTED".equals(action)) {
                // Only the icon comes back; the list stays closed until the next tap.
                floatingMenu.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handed to each new adapter in onPostExecute; both callbacks start an activity from the
     * service and then close the list.
     */
    private CollectionAdapter.CollectionListener collectionListener =
            new CollectionAdapter.CollectionListener() {
                @Override
                public void onItemClick(LabeledItem item) {
                    Intent intent = launchIntent(item);
                    // The service is not an activity, so an activity started from its context
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    closeCollections();
                }

                @Override
                public void onInfoClick(LabeledItem item) {
                    // A shortcut's package is the one whose activity serves its intent.
                    ComponentName component = launchIntent(item).resolveActivity(getPackageManager());
                    // When no installed activity resolves the intent, nothing is opened and the
                    // list stays as it is.
                    if (component == null)
                        return;

                    // Opens the system app details screen for that package, addressed by a
                    // package: URI.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", component.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    closeCollections();
                }
            };

    /**
     * An app starts its launcher activity, and a shortcut its own intent.
     */
    private static Intent launchIntent(LabeledItem item) {
        // The app case becomes an explicit ACTION_MAIN, CATEGORY_LAUNCHER intent for the stored
        // package and class names.
        if (item instanceof AppItem) {
            AppItem appItem = (AppItem) item;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(appItem.packageName, appItem.className));
            return intent;
        }
        // Any item that is not an AppItem is taken to be a ShortcutItem; the copy constructor
        // gives a new Intent, so flags that callers add leave the stored one unchanged.
        return new Intent(((ShortcutItem) item).intent);
    }

    /**
     * Both overlay windows use these settings: TYPE_APPLICATION_OVERLAY from Android O on and
     * TYPE_PHONE before it; FLAG_NOT_FOCUSABLE lets key input reach the app below, and TRANSLUCENT
     * lets the transparent parts of the views show that app.
     */
    private static WindowManager.LayoutParams overlayParams(int width, int height, int gravity) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    private void openCollections() {
        // Only the icon's click listener calls this, and only when collectionsOpen is false,
        // because adding a view that is already attached throws.
        windowManager.addView(collectionsView, collectionsParams);
        collectionsOpen = true;
    }

    private void closeCollections() {
        // The flag check means this can be called whether the list is open or not, after a click,
        // on a blacklist broadcast or in onDestroy, because removing a view that is not attached
        // throws.
        if (collectionsOpen) {
            windowManager.removeView(collectionsView);
            collectionsOpen = false;
        }
    }

    private void loadCollections() {
        // cancel(false) does not interrupt a running doInBackground, but it stops that task's
        // onPostExecute, so only the newest load ever reaches the adapter.
        if (loadTask != null)
            loadTask.cancel(false);

        loadTask = new LoadCollectionsTask();
        loadTask.execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;

        // The channel is created by MainActivity.
        startForeground(1, new NotificationCompat.Builder(this, "OVERLAY_SERVICE_CHANNEL")
                .setSmallIcon(R.drawable.ic_floating_menu)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getText(R.string.overlay_running))
                .build());

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The app's theme gives the collection items their ripple colour.
        themedContext = new ContextThemeWrapper(this, R.style.AppTheme);

        // The menu and its collections sit at the top of the side the floating menu settings name.
        String position = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("key_floating_menu_position", "right");
        // Any stored value other than "left", including the default "right", puts both windows on
        // the right; "left" gives Gravity.TOP | Gravity.LEFT. The value is read only here, so a
        // change takes effect the next time the service starts.
        int gravity = Gravity.TOP | ("left".equals(position) ? Gravity.LEFT : Gravity.RIGHT);
        int menuSize = getResources().getDimensionPixelSize(R.dimen.floating_menu_size);

        floatingMenu = new ImageView(themedContext);
        floatingMenu.setImageResource(R.drawable.ic_floating_menu);
        floatingMenu.setContentDescription(getText(R.string.collections));
        floatingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collectionsOpen)
                    closeCollections();
                else
                    openCollections();
            }
        });
        // The icon window is added now and stays until onDestroy; the list window is only built
        // here, and openCollections adds it later.
        windowManager.addView(floatingMenu, overlayParams(menuSize, menuSize, gravity));

        collectionsView = new RecyclerView(themedContext);
        collectionsView.setLayoutManager(new LinearLayoutManager(themedContext));
        collectionsParams = overlayParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        // With TOP gravity, y counts down from the top edge, so a y of menuSize starts the list
        // just under the icon; a 48-pixel icon puts the list at y = 48.
        collectionsParams.y = menuSize;

        IntentFilter filter = new IntentFilter("ACTION_DATA_CHANGED");
        filter.addAction("ACTION_BLACKLISTED");
        filter.addAction("ACTION_NON_BLACKLISTED");
        // The receiver is registered before the first load starts, so a data change broadcast
        // during that load is still received.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // The list has no adapter, and so shows nothing, until this load finishes.
        loadCollections();

        // Sent last, once the windows and receiver are in place; ACTION_SERVICE_STOPPED in
        // onDestroy is its counterpart.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_SERVICE_STARTED"));
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps a pending onPostExecute from setting an adapter on views that are
        // about to be removed.
        if (loadTask != null)
            loadTask.cancel(false);

        // Unregistering before the views are removed means no later broadcast reaches floatingMenu
        // after its window is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // The list window is removed first, if it is open, and then the icon window that onCreate
        // always adds.
        closeCollections();
        windowManager.removeView(floatingMenu);
        running = false;

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_SERVICE_STOPPED"));
        super.onDestroy();
    }

    /**
     * Reads every collection as an ItemGroup of one nine-slot ItemRow per section.
     */
    private class LoadCollectionsTask extends AsyncTask<Void, Void, List<ItemGroup>> {

        @Override
        protected List<ItemGroup> doInBackground(Void... params) {
            // Runs on a background thread, so the package and resource lookups in
            // BaseEditCollectionActivity.toItem happen off the main thread.
            PackageManager packageManager = getPackageManager();
            List<ItemGroup> groups = new ArrayList<>();
            for (CollectionData collectionData :
                    LaunchAppDatabase.getInstance(OverlayService.this).getCollections()) {
                List<ItemRow> rows = new ArrayList<>();
                for (SectionData sectionData : collectionData.sections) {
                    List<Item> entries = new ArrayList<>();
                    for (ItemData itemData : sectionData.items)
                        entries.add(BaseEditCollectionActivity.toItem(itemData, packageManager,
                                getResources()));
                    // Each section becomes one row keyed by its section id, holding its converted
                    // items in the order of its slots.
                    rows.add(new ItemRow(sectionData.id, entries));
                }
                groups.add(new ItemGroup(collectionData.id, collectionData.name, rows));
            }
            return groups;
        }

        @Override
        protected void onPostExecute(List<ItemGroup> groups) {
            for (ItemGroup group : groups) {
                // A collection seen for the first time starts closed, while one already present
                // keeps its flag.
                if (checkedStates.get(group.groupId) == null)
                    checkedStates.put(group.groupId, false);

                // A saved page past the last section, after an edit removed sections, starts over.
                Integer page = savedPositions.get(group.groupId);
                // For example, a saved page of 2 with only 2 sections left gives 2 >= 2, so the
                // page resets to 0.
                if (page == null || page >= group.items.size())
                    savedPositions.put(group.groupId, 0);
            }

            // The show-names switch is read on each load with a default of true, so a changed
            // value appears from the next load.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OverlayService.this);
            CollectionAdapter adapter = new CollectionAdapter(groups, checkedStates, savedPositions,
                    ContextCompat.getColor(themedContext, R.color.collection_background),
                    ContextCompat.getColor(themedContext, R.color.collection_fill),
                    ContextCompat.getColor(themedContext, R.color.collection_stroke),
                    prefs.getBoolean("key_show_names", true),
                    getResources().getDimensionPixelSize(R.dimen.collection_width), themedContext);
            adapter.setListener(collectionListener);
            collectionsView.setAdapter(adapter);
            // Cleared so that onDestroy and the next loadCollections find no finished task to
            // cancel.
            loadTask = null;
        }
    }

}
