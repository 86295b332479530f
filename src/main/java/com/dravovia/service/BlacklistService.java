/*
 * Watches window state changes through accessibility events and, for each change that names a
 * resolvable activity, broadcasts locally whether the foreground app counts as blacklisted. The
 * decision reads two preferences: a home-screen-only switch and a per-package boolean keyed by
 * package name. The app's own package is always reported as not blacklisted. Listeners get
 * ACTION_BLACKLISTED or ACTION_NON_BLACKLISTED through LocalBroadcastManager, so the broadcast
 * stays inside this process.
 */
package com.dravovia.service;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityEvent;

import androidx.preference.PreferenceManager;

public class BlacklistService extends AccessibilityService {
    /**
     * Asks the package manager for the activity that handles the home intent and returns its app's
     * package, so the current home app can be told apart from other apps.
     */
    private String getHomePackageName() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager packageManager = getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.applicationInfo.packageName;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (event.getPackageName() == null || event.getClassName() == null) {
                return;
            }

            String packageName = event.getPackageName().toString();
            String className = event.getClassName().toString();

            ComponentName componentName = new ComponentName(packageName, className);
            PackageManager packageManager = getPackageManager();

            // Only events from registered activities pass; a window class that is not a known
            // activity throws NameNotFoundException and the event is ignored.
            try {
                ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
                if (activityInfo == null) {
                    return;
                }
            }
            catch (PackageManager.NameNotFoundException ex) {
                return;
            }

            String launcherPackageName = getPackageName();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean blacklistOnlyHomeScreen = prefs.getBoolean("key_use_only_on_home_screen_launcher", false);
            boolean appBlacklisted = prefs.getBoolean(packageName, false);

            //Tells whether the activity in the foreground is blacklisted
            Intent broadcastIntent;
            // Example: with the home-screen-only switch on, the home app yields NON_BLACKLISTED
            // and any other package BLACKLISTED, whatever its own flag; with the switch off, a
            // package whose key holds true yields BLACKLISTED.
            if (!packageName.equals(launcherPackageName)) {
                if (blacklistOnlyHomeScreen) {
                    if (packageName.equals(getHomePackageName())) {
                        broadcastIntent = new Intent("ACTION_NON_BLACKLISTED");
                    }
                    else {
                        broadcastIntent = new Intent("ACTION_BLACKLISTED");
                    }
                }
                else if (appBlacklisted) {
                    broadcastIntent = new Intent("ACTION_BLACKLISTED");
                }
                else {
                    broadcastIntent = new Intent("ACTION_NON_BLACKLISTED");
                }
            }
            else {
                broadcastIntent = new Intent("ACTION_NON_BLACKLISTED");
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void onInterrupt() {}
}
