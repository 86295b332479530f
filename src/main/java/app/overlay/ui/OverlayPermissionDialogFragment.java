/*
 * Asks the user to allow drawing over other apps, with one button that opens the system overlay
 * permission screen. TargetApi(M) only silences lint about that API 23 settings action, so callers
 * must show this dialog on API 23 or later.
 */
package app.overlay.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dravovia.free.R;

@TargetApi(Build.VERSION_CODES.M)
public class OverlayPermissionDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.message_enable_draw_overlays);
        builder.setPositiveButton(R.string.enable,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Redirect the user to the system settings so that he can enable
                        // the overlay permission.
                        Intent intent = new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // Settings open only if some activity handles the action; otherwise
                        // tapping Enable just dismisses the dialog.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                            Toast.makeText(getActivity(), R.string.help_to_enable_permission,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // There is no negative button, so the dialog closes through the positive button, the back
        // key or a touch outside it.
        return builder.create();
    }

}
