/*
 * Hosts the main screen: a toolbar with upgrade and about actions over a two-page tab pager of
 * settings and collections. On create it registers a notification channel and stores the first
 * launch time once. Back steps the pager one page left until the first page; there, once four days
 * have passed since the first launch and the user has not opted out, it shows a rate dialog that
 * cannot be cancelled, and the activity finishes when onRateDialogDismissed is called.
 */
package com.dravovia.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.overlay.ui.BuyProDialogFragment;
import app.overlay.ui.FreeCollectionListFragment;
import app.overlay.ui.MainPreferenceFragment;
import app.overlay.ui.RateDialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.dravovia.free.R;

public class MainActivity extends AppCompatActivity implements RateDialogFragment.RateDialogListener {

    private ViewPager pager;

    private void showAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getText(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Creating a channel whose ID already exists makes no duplicate, so running this on
            // every onCreate is fine; notifications must be posted with the same ID string.
            NotificationChannel channel = new NotificationChannel("OVERLAY_SERVICE_CHANNEL",
                    name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void recordFirstLaunch() {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        long firstLaunchTime = sharedPref.getLong(getString(R.string.time_first_launched), 0L);
        // A stored value of 0, the default for a missing key, means no launch was recorded yet;
        // later launches keep the first time, and apply() writes in the background.
        if (firstLaunchTime == 0L) {
            // Record first run
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(getString(R.string.time_first_launched), System.currentTimeMillis());
            editor.apply();
        }
    }

    private boolean shouldShowRateDialog() {
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The opt-out flag is checked first and overrides the time check.
        if (sharedPref.getBoolean(getString(R.string.dont_show_rate_dialog_again), false)) {
            return false;
        }
        // recordFirstLaunch runs in onCreate, so a time is stored before any back press gets here;
        // 345600000 ms is 4 × 24 × 60 × 60 × 1000.
        long firstLaunchTime = sharedPref.getLong(getString(R.string.time_first_launched), 0L);
        // Four days after the first launch
        return System.currentTimeMillis() >= (firstLaunchTime + 345600000L);
    }

    private void showRateDialog() {
        DialogFragment rateDialog = new RateDialogFragment();
        // Back presses and outside taps do not dismiss it.
        rateDialog.setCancelable(false);
        rateDialog.show(getSupportFragmentManager(), "RateDialogFragment");
    }

    private void showUpgradeDialog() {
        new BuyProDialogFragment().show(getSupportFragmentManager(), "UpgradeToProDialogFragment");
    }

    @Override
    public void onRateDialogDismissed() {
        // Completes the exit that the back press on the first page started before the dialog
        // appeared.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back on any later page moves one page left instead of leaving.
        if (pager.getCurrentItem() == 0) {
            if (shouldShowRateDialog()) {
                showRateDialog();
            } else {
                super.onBackPressed();
            }
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        pager = findViewById(R.id.main_pager);
        TabLayout tabs = findViewById(R.id.main_tabs);
        tabs.setupWithViewPager(pager);

        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        createNotificationChannel();
        recordFirstLaunch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.upgrade_to_pro) {
            showUpgradeDialog();
            return true;
        } else if (id == R.id.about) {
            showAbout();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Two fixed pages: position 0 gives settings and every other position gives collections, with
     * titles following the same split.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new MainPreferenceFragment();
                default:
                    return new FreeCollectionListFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getText(R.string.settings);
                default:
                    return getText(R.string.collections);
            }
        }
    }

}
