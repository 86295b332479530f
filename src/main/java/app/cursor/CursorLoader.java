package app.cursor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import app.db.LaunchAppDatabase;

/**
 * Loads the collections cursor and loads it again whenever an "ACTION_DATA_CHANGED" intent
 * arrives. The database sends that intent after its writes.
 */
public class CursorLoader extends a.k.b.a_2<Cursor> {

    private Cursor mCursor;
    private ChangeReceiver mReceiver;

    public CursorLoader(Context context) {
        super(context);
    }

    @Override
    public void f(Cursor cursor) {
        if (k()) {
            // The Loader has been reset.
            // So ignore the result.
            if (cursor != null)
                cursor.close();

            return;
        }

        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (l())
            super.f(cursor);

        // The previous cursor is closed only after the new one is stored and passed on. It is
        // never closed when the same cursor arrives again.
        if (oldCursor != null && oldCursor != mCursor && !oldCursor.isClosed())
            oldCursor.close();
    }

    @Override
    public Cursor F() {
        return LaunchAppDatabase.getInstance(i()).getCollectionsCursor();
    }

    @Override
    public void G(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    @Override
    protected void q() {
        super.q();

        s();

        if (mCursor != null && !mCursor.isClosed())
            mCursor.close();

        mCursor = null;

        if (mReceiver != null) {
            a.l.a.a_2.b(i())
                    .e(mReceiver);

            mReceiver = null;
        }
    }

    @Override
    protected void r() {
        if (mCursor != null)
            f(mCursor);

        if (mReceiver == null) {
            mReceiver = new ChangeReceiver();

            // This must match the action string the database sends.
            IntentFilter filter = new IntentFilter("ACTION_DATA_CHANGED");

            a.l.a.a_2.b(i())
                    .c(mReceiver, filter);
        }

        // A load always starts when no cursor is cached yet.
        if (y() || mCursor == null)
            h();
    }

    @Override
    protected void s() {
        b();
    }

    public class ChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("ACTION_DATA_CHANGED".equals(action))
                o();
        }
    }
}
