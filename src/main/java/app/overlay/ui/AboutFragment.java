package app.overlay.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

import com.dravovia.free.R;

public class AboutFragment extends androidx.preference.g {

    /**
     * Returns null when the package lookup throws NameNotFoundException, so the version summary
     * can be null.
     */
    private String getVersionName() {
        String versionName = null;
        try {
            PackageInfo packageInfo = u().getPackageManager().getPackageInfo(u().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Swallow the exception.
        }
        return versionName;
    }

    @Override
    public void V1(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resources.
        d2(R.xml.about_preferences, rootKey);
        // These keys must match those declared in about_preferences, or the lookups return nothing
        // to attach to.
        Preference preferenceVersionName = l("key_version");
        preferenceVersionName.A0(getVersionName());
        Intent intentRate = new Intent(Intent.ACTION_VIEW);
        intentRate.setData(Uri.parse(V(R.string.app_link)));
        // setPackage limits resolution to that single package, so the link is not offered to other
        // handlers.
        intentRate.setPackage("com.android.vending");
        l("key_rate").s0(intentRate);
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_TEXT, V(R.string.app_link));
        // Wrapping in a chooser makes the user pick a target each time instead of reusing a
        // default.
        Intent intentShareChooser = Intent.createChooser(intentShare, Y(R.string.chooser_title));
        l("key_share").s0(intentShareChooser);
        Intent intentSendFeedback = new Intent(Intent.ACTION_SENDTO);
        // Uri.encode keeps spaces or '&' in the translated subject from breaking the mailto query.
        intentSendFeedback.setData(Uri.parse("mailto:contact@launcher.example?subject=" + Uri.encode(V(R.string.subject_send_feedback))));
        l("key_send_feedback").s0(intentSendFeedback);
        Intent intentContact = new Intent(Intent.ACTION_SENDTO);
        intentContact.setData(Uri.parse("mailto:contact@launcher.example?subject=" + Uri.encode(V(R.string.subject_contact))));
        l("key_contact").s0(intentContact);
        Intent intentMoreApps = new Intent(Intent.ACTION_VIEW);
        intentMoreApps.setData(Uri.parse(V(R.string.publisher_link)));
        intentMoreApps.setPackage("com.android.vending");
        l("key_more_apps").s0(intentMoreApps);
        // The click handler returns true after showing the credits dialog.
        l("key_credits").x0(new Preference.e() {
            @Override
            public boolean a(Preference preference) {
                CreditsDialogFragment creditsDialogFragment = new CreditsDialogFragment();
                creditsDialogFragment.X1(G(), "CreditsDialogFragment");
                return true;
            }
        });
    }

}
