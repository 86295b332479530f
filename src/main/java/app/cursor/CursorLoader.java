/*
 * Loads the collections summary cursor on a background thread and keeps it current. onStartLoading
 * re-delivers any cached cursor, registers a local receiver for ACTION_DATA_CHANGED, and forces a
 * load when content changed or nothing is cached. deliverResult swaps in each new cursor and
 * closes the old one, and onReset closes the cursor and unregisters the receiver.
 */
package app.cursor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.db.LaunchAppDatabase;

public class CursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor mCursor;
    private ChangeReceiver mReceiver;

    public CursorLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            // The Loader has been reset.
            // So ignore the result.
            if (cursor != null)
                cursor.close();

            return;
        }

        // The old cursor is closed only after the new one is delivered, so a client never holds a
        // closed cursor; the identity check skips closing when onStartLoading re-delivers the same
        // cursor.
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        // When stopped, the cursor is still cached here and onStartLoading hands it out later.
        if (isStarted())
            super.deliverResult(cursor);

        if (oldCursor != null && oldCursor != mCursor && !oldCursor.isClosed())
            oldCursor.close();
    }

    @Override
    public Cursor loadInBackground() {
        return LaunchAppDatabase.getInstance(getContext()).getCollectionsCursor();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        // A result that finishes after cancellation is never delivered, so it is closed here.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Cancels a running load before the cached cursor is closed.
        onStopLoading();

        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();

        mCursor = null;

        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(mReceiver);

            mReceiver = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null)
            deliverResult(mCursor);

        // The receiver is registered once per start–reset cycle, since onReset nulls the field.
        if (mReceiver == null) {
            mReceiver = new ChangeReceiver();

            IntentFilter filter = new IntentFilter("ACTION_DATA_CHANGED");

            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(mReceiver, filter);
        }

        // takeContentChanged also clears the flag the receiver sets, so one broadcast causes one
        // reload.
        if (takeContentChanged() || mCursor == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public class ChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("ACTION_DATA_CHANGED".equals(action))
                onContentChanged();
        }
    }
}
