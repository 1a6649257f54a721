/*
 * Dialog button handler that saves "no_thanks" as true in the default shared preferences and then
 * closes MainActivity.
 */
package com.torsarix.springroselivewallpaper;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class NoThanksDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    NoThanksDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("no_thanks", true);
        // commit() writes synchronously, so the flag is stored before finish() runs.
        editor.commit();
        activity.finish();
    }
}
