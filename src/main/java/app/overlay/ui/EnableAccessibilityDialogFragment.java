package app.overlay.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.dravovia.free.R;

public class EnableAccessibilityDialogFragment extends androidx.fragment.app.c {

    @Override
    public Dialog T1(Bundle savedInstanceState) {
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(u());
        builder.f(R.string.message_enable_accessibility);
        builder.m(R.string.enable,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Redirect the user to the system settings so that he can enable
                        // the accessibility permission.
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        // When nothing handles the accessibility settings action, the tap does
                        // nothing and no toast is shown.
                        if (intent.resolveActivity(u().getPackageManager()) != null) {
                            I1(intent);
                            // The toast appears only after the settings screen has been started.
                            Toast.makeText(u(), R.string.help_to_enable_permission,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.i(R.string.not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                R1().cancel();
            }
        });
        return builder.a();
    }

}
