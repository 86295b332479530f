/*
 * Builds the About settings screen from an XML resource and gives each entry an action. The
 * version row shows the installed package's version name. The rate, share, feedback, contact and
 * more-apps rows each carry a prepared Intent, which the preference framework launches when the
 * row is tapped. The credits row instead opens CreditsDialogFragment through a click listener. All
 * of this is wired once, in onCreatePreferences, after the XML has been inflated so the keyed
 * preferences exist.
 */
package app.overlay.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dravovia.free.R;

public class AboutFragment extends PreferenceFragmentCompat {

    /**
     * Looks up this app's own package through the activity's PackageManager. It returns null if
     * the lookup throws NameNotFoundException, and the version row then gets a null summary.
     */
    private String getVersionName() {
        String versionName = null;
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Swallow the exception.
        }
        return versionName;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resources.
        setPreferencesFromResource(R.xml.about_preferences, rootKey);
        Preference preferenceVersionName = findPreference("key_version");
        preferenceVersionName.setSummary(getVersionName());
        Intent intentRate = new Intent(Intent.ACTION_VIEW);
        intentRate.setData(Uri.parse(getString(R.string.app_link)));
        // Restricting the view intent to package com.android.vending sends the app link to that
        // store app rather than letting a browser or other handler open it.
        intentRate.setPackage("com.android.vending");
        findPreference("key_rate").setIntent(intentRate);
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_link));
        // Wrapping the send intent in a chooser makes the system show the share picker, titled
        // with chooser_title, each time instead of reusing a default app.
        Intent intentShareChooser = Intent.createChooser(intentShare, getText(R.string.chooser_title));
        findPreference("key_share").setIntent(intentShareChooser);
        Intent intentSendFeedback = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI is handled only by email apps. The subject is
        // URI-encoded so spaces and symbols in the localized string stay inside the query
        // parameter.
        intentSendFeedback.setData(Uri.parse("mailto:contact@launcher.example?subject=" + Uri.encode(getString(R.string.subject_send_feedback))));
        findPreference("key_send_feedback").setIntent(intentSendFeedback);
        Intent intentContact = new Intent(Intent.ACTION_SENDTO);
        intentContact.setData(Uri.parse("mailto:contact@launcher.example?subject=" + Uri.encode(getString(R.string.subject_contact))));
        findPreference("key_contact").setIntent(intentContact);
        Intent intentMoreApps = new Intent(Intent.ACTION_VIEW);
        intentMoreApps.setData(Uri.parse(getString(R.string.publisher_link)));
        intentMoreApps.setPackage("com.android.vending");
        findPreference("key_more_apps").setIntent(intentMoreApps);
        findPreference("key_credits").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CreditsDialogFragment creditsDialogFragment = new CreditsDialogFragment();
                creditsDialogFragment.show(getParentFragmentManager(), "CreditsDialogFragment");
                return true;
            }
        });
    }

}
