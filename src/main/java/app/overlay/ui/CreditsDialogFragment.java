/*
 * Shows a plain alert with the credits title and message; the close button's null listener means a
 * tap simply dismisses it.
 */
package app.overlay.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dravovia.free.R;

public class CreditsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.credits);
        builder.setMessage(R.string.message_credits);
        builder.setPositiveButton(R.string.close, null);
        return builder.create();
    }

}
