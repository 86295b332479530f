package app.overlay.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.dravovia.free.R;

/**
 * Info-only dialog; the close button has no listener, so tapping it just dismisses.
 */
public class CreditsDialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.credits);
        builder.setMessage(R.string.message_credits);
        builder.setPositiveButton(R.string.close, null);
        return builder.create();
    }

}
