package app.overlay.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.dravovia.free.R;

/**
 * Info-only dialog; the close button has no listener, so tapping it just dismisses.
 */
public class CreditsDialogFragment extends androidx.fragment.app.c {

    @Override
    public Dialog T1(Bundle savedInstanceState) {
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(u());
        builder.q(R.string.credits);
        builder.f(R.string.message_credits);
        builder.m(R.string.close, null);
        return builder.a();
    }

}
