/*
 * Asks the user to turn on the accessibility service. One button opens the system accessibility
 * settings and the other only dismisses the dialog. The blacklist settings show it whenever that
 * service is off.
 */
package app.overlay.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dravovia.free.R;

public class EnableAccessibilityDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.message_enable_accessibility);
        builder.setPositiveButton(R.string.enable,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Redirect the user to the system settings so that he can enable
                        // the accessibility permission.
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        // resolveActivity checks that some activity handles this settings action;
                        // if none does, tapping the button just closes the dialog without starting
                        // anything.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                            // The toast is shown only when the settings screen was actually
                            // started.
                            Toast.makeText(getActivity(), R.string.help_to_enable_permission,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getDialog().cancel();
            }
        });
        return builder.create();
    }

}
