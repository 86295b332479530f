/*
 * Confirmation dialog for deleting one collection. newInstance stores the id and name in the
 * arguments, onCreate copies them into fields, and onCreateDialog puts the name in the message. On
 * confirm, the id goes to the DeleteCollectionListener taken from the target fragment in onAttach,
 * so the caller must call setTargetFragment before show.
 */
package app.overlay.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dravovia.free.R;

public class DeleteCollectionDialogFragment extends DialogFragment {
    private long collectionId;
    private String collectionName;
    /**
     * Set in onAttach from getTargetFragment(); the positive button calls it directly.
     */
    private DeleteCollectionListener listener;


    public interface DeleteCollectionListener {
        void onCollectionDeleted(long collectionId);
    }


    /**
     * Id and name go into the arguments bundle so they survive recreation; the keys "Id" and
     * "Name" must match those read in onCreate.
     */
    public static DeleteCollectionDialogFragment newInstance(long id, String name) {
        DeleteCollectionDialogFragment fragment = new DeleteCollectionDialogFragment();

        Bundle args = new Bundle();
        args.putLong("Id", id);
        args.putString("Name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.message_confirm_collection_deletion, collectionName));
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCollectionDeleted(collectionId);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() dismisses the dialog without notifying the listener, so nothing is
                // deleted.
                getDialog().cancel();
            }
        });
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (DeleteCollectionListener) getTargetFragment();
        } catch (ClassCastException e) {
            // Rethrown with a message naming the interface the target fragment is expected to
            // implement.
            throw new ClassCastException("Calling fragment must implement DeleteCollectionListener");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so both fields are filled by the time the message
        // is built.
        Bundle args = getArguments();
        collectionId = args.getLong("Id");
        collectionName = args.getString("Name");
    }

}
