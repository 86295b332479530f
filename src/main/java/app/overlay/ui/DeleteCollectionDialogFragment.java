package app.overlay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dravovia.free.R;

public class DeleteCollectionDialogFragment extends androidx.fragment.app.c {
    private long collectionId;
    private String collectionName;
    private DeleteCollectionListener listener;


    public interface DeleteCollectionListener {
        void onCollectionDeleted(long collectionId);
    }


    /**
     * Id and name go into the arguments bundle so they survive recreation; the keys "Id" and
     * "Name" must match those read in t0.
     */
    public static DeleteCollectionDialogFragment newInstance(long id, String name) {
        DeleteCollectionDialogFragment fragment = new DeleteCollectionDialogFragment();

        Bundle args = new Bundle();
        args.putLong("Id", id);
        args.putString("Name", name);
        fragment.z1(args);
        return fragment;
    }

    @Override
    public Dialog T1(Bundle savedInstanceState) {
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(u());
        builder.g(W(R.string.message_confirm_collection_deletion, collectionName));
        builder.m(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the id goes back to the listener; the actual delete is done by the
                // listener.
                listener.onCollectionDeleted(collectionId);
            }
        });
        builder.i(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                R1().cancel();
            }
        });
        return builder.a();
    }

    @Override
    public void q0(Context context) {
        super.q0(context);
        try {
            // A fragment that doesn't implement DeleteCollectionListener fails here with a clearer
            // message than a later cast.
            listener = (DeleteCollectionListener) X();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DeleteCollectionDialogListener");
        }

    }


    @Override
    public void t0(Bundle savedInstanceState) {
        super.t0(savedInstanceState);
        // collectionId and collectionName are set only here, from the arguments, before the dialog
        // and its click handler use them.
        Bundle args = z();
        collectionId = args.getLong("Id");
        collectionName = args.getString("Name");
    }

}
