/*
 * Starts the system's live wallpaper picker with LiveWallpaperService preselected as the
 * component, then finishes.
 */
package com.torsarix.springroselivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the system's live wallpaper picker on this wallpaper and closes.
 */
public class Preview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LiveWallpaperService.class));
        startActivity(intent);
        // The activity draws nothing itself and finishes as soon as the picker has been started.
        finish();
    }
}
