/*
 * Runnable that calls update() on the given wallpaper engine each time it is run.
 */
package com.torsarix.springroselivewallpaper;

class ServiceRunnable implements Runnable {
    final LiveWallpaperService.Engine engine;

    ServiceRunnable(LiveWallpaperService.Engine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.update();
    }
}
