/*
 * Opens SettingsActivity when the wallpaper is double-tapped, unless the engine's "double_tap"
 * preference is false; the engine's prefs and context are read on each tap.
 */
package com.torsarix.springroselivewallpaper;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final LiveWallpaperService.Engine engine;

    DoubleTapListener(LiveWallpaperService.Engine engine) {
        this.engine = engine;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        boolean isDoubleTapActionsAllowed = engine.prefs.getBoolean("double_tap", true);
        if (isDoubleTapActionsAllowed) {
            Intent intent = new Intent(engine.context, SettingsActivity.class);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            engine.context.startActivity(intent);
        }
        // Returning true consumes the double tap whether or not settings opened.
        return true;
    }
}
