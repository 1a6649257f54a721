/*
 * Dialog button handler that opens the store page for this app's own package and then finishes the
 * main activity.
 */
package com.torsarix.springroselivewallpaper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page and then closes the activity.
 */
class RateClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The package name completes the market link, so the store opens on this app.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        activity.finish();
    }
}
