/*
 * Builds a one-button alert dialog whose button opens the link in the pro_version_link string
 * resource as an ACTION_VIEW intent.
 */
package app.overlay.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dravovia.free.R;

/**
 * It allows to buy the Pro version on Google Play.
 */
public class BuyProDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.pro_version_name);
		builder.setMessage(R.string.message_pro_version);
		builder.setPositiveButton(R.string.buy_on_google_play,
		 new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getString(R.string.pro_version_link)));
				// Limiting the intent to the Play Store package opens the link there rather than
				// in a browser or chooser; if that package is not installed, startActivity throws
				// ActivityNotFoundException.
				intent.setPackage("com.android.vending");
				startActivity(intent);
			}
		});

		return builder.create();
	}
}
