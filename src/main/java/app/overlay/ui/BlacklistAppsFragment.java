/*
 * Shows one checkbox for each installed app that has a launch intent, letting the user mark apps
 * by package name. LoadAppsTask builds the list off the main thread. onActivityCreated starts it,
 * onPreExecute adds a centered spinner to the activity's blacklisted_apps_container,
 * doInBackground collects and sorts the apps, and onPostExecute swaps the spinner for a freshly
 * built preference screen. The running task is held in loadTask so onDestroyView can cancel it; a
 * cancelled AsyncTask skips onPostExecute, so no screen is built after the view is gone.
 */
package app.overlay.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.model.DrawableEntry;

import com.dravovia.free.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BlacklistAppsFragment extends PreferenceFragmentCompat {

    /**
     * Non-null only while a load is in flight; it is cleared both when the load completes and when
     * it is cancelled.
     */
    private LoadAppsTask loadTask;

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            // cancel(false) does not interrupt doInBackground, but it stops onPostExecute from
            // running afterwards.
            loadTask.cancel(false);
            loadTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen is set once the apps are loaded.
        setPreferenceScreen(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTask = new LoadAppsTask();
        loadTask.execute();
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, List<DrawableEntry>> {
        private ProgressBar progressBar;

        @Override
        protected List<DrawableEntry> doInBackground(Void... params) {
            List<DrawableEntry> entries = new ArrayList<>();
            PackageManager pm = getActivity().getPackageManager();
            List<ApplicationInfo> applications = pm.getInstalledApplications(0);
            for (ApplicationInfo app : applications) {
                Intent i = pm.getLaunchIntentForPackage(app.packageName);
                // Packages without a launch intent are left out, so only apps the user could open
                // appear in the list.
                if (i != null) {
                    Drawable icon = pm.getApplicationIcon(app);
                    CharSequence labelCs = pm.getApplicationLabel(app);
                    // Falls back to the package name when the label is null, so every entry has a
                    // sortable, non-null title.
                    String label = (labelCs != null) ? labelCs.toString() : app.packageName;
                    entries.add(new DrawableEntry(icon, label, app.packageName));
                }
            }
            Collections.sort(entries, new Comparator<DrawableEntry>() {
                // A locale-aware Collator orders the labels by the language's rules for case and
                // accents rather than by raw char codes.
                private Collator collator = Collator.getInstance();

                @Override
                public int compare(DrawableEntry o1, DrawableEntry o2) {
                    return collator.compare(o1.label, o2.label);
                }
            });
            return entries;
        }

        @Override
        protected void onPostExecute(List<DrawableEntry> entries) {
            // Remove the progress bar.
            FrameLayout layout = getActivity()
                    .findViewById(R.id.blacklisted_apps_container);
            layout.removeView(progressBar);
            // Create the screen.
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getPreferenceManager().getContext());
            for (DrawableEntry entry : entries) {
                Preference preference = new CheckBoxPreference(screen.getContext());
                preference.setLayoutResource(R.layout.custom_preference);
                // Each checkbox is keyed by the package name, and carries the app label as title and
                // the app icon.
                preference.setDefaultValue(false);
                // CheckBoxPreference persists by default, so each check is saved under its package
                // name as the key, and setDefaultValue(false) leaves an app unchecked until the
                // user marks it.
                preference.setKey(entry.packageName);
                preference.setIcon(entry.icon);
                preference.setTitle(entry.label);
                screen.addPreference(preference);
            }
            // Replacing the null screen set in onCreatePreferences is what makes the list appear.
            setPreferenceScreen(screen);
            loadTask = null;
        }

        @Override
        protected void onPreExecute() {
            progressBar = new ProgressBar(getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            FrameLayout layout = getActivity()
                    .findViewById(R.id.blacklisted_apps_container);
            layout.addView(progressBar, lp);
        }
    }

}
