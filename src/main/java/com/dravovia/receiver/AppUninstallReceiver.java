/*
 * Cleans up after an app is fully removed. The receiver reads the package name from the
 * broadcast's data URI and hands it to a background task, which deletes that package's database
 * items and its entry in the default shared preferences. goAsync keeps the broadcast alive until
 * the task has run and onPostExecute calls finish on the main thread.
 */
package com.dravovia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import app.db.LaunchAppDatabase;

public class AppUninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // The scheme-specific part of a package URI is the bare package name, e.g.
            // package:com.example gives com.example.
            String packageName = uri != null ? uri.getSchemeSpecificPart() : null;
            if (packageName == null) {
                return;
            }

            // goAsync has to be called inside onReceive, and the returned result is finished in
            // onPostExecute once the work is done.
            PendingResult pendingResult = goAsync();
            new RemovePackageTask(packageName, pendingResult, context).execute();
        }
    }

    //Removes the data kept for an uninstalled package
    private static class RemovePackageTask extends AsyncTask<Void, Void, Void> {
        private String packageName;
        private PendingResult pendingResult;
        private Context context;

        RemovePackageTask(String packageName, PendingResult pendingResult, Context context) {
            this.packageName = packageName;
            this.pendingResult = pendingResult;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            LaunchAppDatabase database = LaunchAppDatabase.getInstance(context);
            database.deleteItemsForPackage(packageName);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference key is the package name itself, so the removed app's stored flag is
            // dropped along with it.
            if (prefs.contains(packageName)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(packageName);
                editor.apply();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            pendingResult.finish();
        }
    }
}
