/*
 * Process-wide singleton for launchapp.db at schema version 1; getInstance is synchronized and
 * builds it from the application context, so no activity context is kept.
 */
package app.db;

import android.content.Context;

public class LaunchAppDatabase extends LauncherDatabase {

    /*--- Fields ---*/

    private static LaunchAppDatabase instance;

    /*--- Constructor ---*/

    private LaunchAppDatabase(Context context) {
        super(context, "launchapp.db", 1);
    }

    /*--- Methods ---*/

    public static synchronized LaunchAppDatabase getInstance(Context context) {
        if (instance == null)
            instance = new LaunchAppDatabase(context.getApplicationContext());

        return instance;
    }

}
