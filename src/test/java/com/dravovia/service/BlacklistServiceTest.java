/*
 * Tests the accessibility service that reports, through local broadcasts, whether the activity now
 * in front counts as blacklisted. windowChanged builds an event the way the system sends one,
 * passes it to onAccessibilityEvent, idles the main looper so the local broadcast is delivered,
 * and returns a copy of the actions received. An app is blacklisted when its package name is a
 * true boolean default preference. With the home-screen-only setting, every app is blacklisted
 * except home launchers and this app's own activity, even when those are flagged.
 */
package com.dravovia.service;

import static com.dravovia.TestApps.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.dravovia.TestApps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlacklistServiceTest {

    /**
     * Actions are kept in arrival order and cleared before each event, so a result lists only that
     * event's broadcasts.
     */
    private final List<String> sent = new ArrayList<>();
    private BlacklistService service;
    private ComponentName mail;
    private ComponentName home;

    @Before
    public void setUp() {
        mail = TestApps.installLauncherApp("org.example.mail", "Mail");
        // CATEGORY_HOME makes this activity resolve as a home screen.
        home = TestApps.install("org.example.home", "Home", Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
        // A single receiver for both actions shows which one was sent and that exactly one was
        // sent.
        IntentFilter filter = new IntentFilter("ACTION_BLACKLISTED");
        filter.addAction("ACTION_NON_BLACKLISTED");
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);
        // The service is created after the receiver is registered, so no broadcast is missed.
        service = Robolectric.setupService(BlacklistService.class);
    }

    /** Sends a window change as Android does, and returns what the service broadcast. */
    private List<String> windowChanged(int type, String packageName, String className) {
        sent.clear();
        // obtain takes a recycled event from the framework pool.
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(packageName);
        event.setClassName(className);
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        // A copy is returned because sent is cleared on the next call.
        return new ArrayList<>(sent);
    }

    private List<String> activityInFront(ComponentName component) {
        return windowChanged(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                component.getPackageName(), component.getClassName());
    }

    private static void setPreference(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(key, value).commit();
    }

    @Test
    public void aCheckedAppInFrontIsBlacklisted() {
        // An unflagged app still gets an explicit non-blacklisted answer, not silence.
        assertEquals("[ACTION_NON_BLACKLISTED]", activityInFront(mail).toString());
        setPreference("org.example.mail", true);
        assertEquals("[ACTION_BLACKLISTED]", activityInFront(mail).toString());
        // In the default mode, the home screen is judged like any other app; it is not flagged, so
        // it is not blacklisted.
        assertEquals("[ACTION_NON_BLACKLISTED]", activityInFront(home).toString());
    }

    @Test
    public void onlyOnTheHomeScreenBlacklistsEveryOtherAppButThisOne() {
        // Home-screen-only mode inverts the rule: anything but the launcher is blacklisted.
        setPreference("key_use_only_on_home_screen_launcher", true);
        assertEquals("[ACTION_NON_BLACKLISTED]", activityInFront(home).toString());
        assertEquals("[ACTION_BLACKLISTED]", activityInFront(mail).toString());
        // A flag on the home package does not hide the menu on the home screen.
        setPreference("org.example.home", true);
        assertEquals("[ACTION_NON_BLACKLISTED]", activityInFront(home).toString());

        // The component takes its package from the context, so this tests the app's own activity
        // with its package flagged.
        setPreference("com.dravovia.free", true);
        assertEquals("[ACTION_NON_BLACKLISTED]", activityInFront(
                new ComponentName(context(), "com.dravovia.activity.MainActivity")).toString());
    }

    @Test
    public void windowsThatAreNoActivitySendNothing() {
        setPreference("org.example.mail", true);
        // android.app.Dialog is not an activity of the mail package, so no answer is sent even
        // though mail is flagged.
        assertEquals("[]", windowChanged(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                "org.example.mail", "android.app.Dialog").toString());
        // A missing package or class name also yields silence, not a guess.
        assertEquals("[]", windowChanged(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                null, mail.getClassName()).toString());
        assertEquals("[]", windowChanged(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                "org.example.mail", null).toString());
        // Only window-state changes count; a click with a valid component sends nothing.
        assertEquals("[]", windowChanged(AccessibilityEvent.TYPE_VIEW_CLICKED,
                mail.getPackageName(), mail.getClassName()).toString());
    }
}
