package app.overlay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dravovia.free.R;

/**
 * It allows to open Google Play to rate the application.
 * It displays options to rate now, remind me later or don't show again this dialog.
 */
public class RateDialogFragment extends DialogFragment {
	/**
	 * Set in onAttach from the host activity. Every button calls it, so the host must implement
	 * RateDialogListener.
	 */
	private RateDialogListener listener;

	/**
	 * Sets a app preference to indicate not
	 * to show again the request to rate the app.
	 */
	private void markRateDialogDismissed() {
		SharedPreferences prefs = getContext().getSharedPreferences(getString(R.string
						.preference_file_key), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// apply() writes in the background. Readers must use the same preference file and key.
		editor.putBoolean(getString(R.string.dont_show_rate_dialog_again), true);
		editor.apply();
	}

	private void openPlayStoreRating() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getString(R.string.app_link)));
		intent.setPackage("com.android.vending");
		startActivity(intent);

		// Rating counts as a final answer, so the dialog is marked as not to be shown again.
		markRateDialogDismissed();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.rate_this_app);
		builder.setMessage(R.string.message_rate_app);
		builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openPlayStoreRating();
				listener.onRateDialogDismissed();
			}
		});
		builder.setNegativeButton(R.string.remind_me_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// "Remind me later" only notifies the host. The flag stays unset, so the dialog
				// may be shown again.
				listener.onRateDialogDismissed();
			}
		});
		builder.setNeutralButton(R.string.dont_show_again, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				markRateDialogDismissed();
				listener.onRateDialogDismissed();
			}
		});

		return builder.create();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			listener = (RateDialogListener)context;
		} catch (ClassCastException e) {
        	// Rethrown with the host's name so a host that lacks the interface is easy to spot.
        	throw new ClassCastException(context.toString()
				+ " must implement RateDialogListener");
    	}
	}

	/**
	 * This interface must be implemented
	 * by activities that use it.
	 */
	public interface RateDialogListener {
		/**
		 * Notifies when the dialog is dismissed.
		 */
		public void onRateDialogDismissed();
	}
}
