/*
 * Drives the app under Robolectric the way a user and a home screen would. It renders the main
 * activity's window into a bitmap and saves it as a PNG. It then builds the wallpaper engine over
 * a bitmap-backed surface, advances the simulated clock, taps, and saves the resulting frame.
 * showWallpaper, runFor and tap are shared with WallpaperTest, and showWallpaper must run before
 * the engine is ticked or touched.
 */
package com.torsarix.springroselivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * Starts the app as a user would: opens the main screen, then plays the home screen's part for the
 * wallpaper. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final int WIDTH = 480;
    static final int HEIGHT = 800;

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        save(shot, "main-screen.png");

        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        LiveWallpaperService.Engine engine = showWallpaper(frame);
        // In simulated time: 2 s of animation, a tap at the centre, then two taps at one spot 100
        // ms apart, the same pair WallpaperTest treats as a double tap.
        runFor(2000);
        tap(engine, 240, 400, 0);
        runFor(200);
        tap(engine, 100, 300, 0);
        tap(engine, 100, 300, 100);
        runFor(200);
        save(frame, "wallpaper.png");
    }

    /** Creates the service, takes its engine and shows it on a surface that draws on the bitmap. */
    static LiveWallpaperService.Engine showWallpaper(Bitmap frame) {
        // Every media source reports a 200 ms duration and no preparation delay, so the engine's
        // player can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        LiveWallpaperService.Engine engine = (LiveWallpaperService.Engine) service.onCreateEngine();
        // Each holder call returns null except lockCanvas, which hands back a fresh Canvas on
        // frame, so everything the engine draws ends up in that bitmap.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(frame) : null);
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
        engine.onVisibilityChanged(true);
        return engine;
    }

    static void runFor(long millis) {
        // Advances the paused main looper's clock by millis and runs every message that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger down and up at (x, y), after waiting the given time. */
    static void tap(LiveWallpaperService.Engine engine, float x, float y, long wait) {
        runFor(wait);
        // Both events share one down time, and the up event is stamped 50 ms later; the runFor
        // before them sets how far apart successive taps are.
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void save(Bitmap bitmap, String name) throws Exception {
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
