/*
 * Runs the live wallpaper as a main-thread drawing loop. When the surface gets a size, loadScene()
 * builds the scene from the shared preferences and the loaded WallpaperResources, and update()
 * draws a frame and posts drawRunnable again every FRAME_DELAY ms while the wallpaper is visible.
 * Each frame is drawn in layers: the asset background layers (or the chosen or gallery background,
 * with an optional fade), then the animated sprites, the touch effect sprites, the overlay and the
 * scrolling fog. Touches add effect sprites, push nearby sprites away and play a sound. Becoming
 * visible reloads the scene if SettingsFragmentActivity.preferencesChanged is set.
 */
package com.torsarix.springroselivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The live wallpaper: its Engine draws the background, the animated sprites, the chosen effect
 * and the fog that WallpaperResources loads from the assets.
 */
public class LiveWallpaperService extends WallpaperService {

    /** Milliseconds between two frames. */
    static final int FRAME_DELAY = 40;
    /** How long a fade between two gallery backgrounds lasts, in milliseconds. */
    static final int FADE_TIME = 1000;
    /** How long a touch effect sprite lives, in milliseconds. */
    static final int EFFECT_LIFETIME = 2000;
    /** Sprites spawned by one touch for each spark or firework. */
    static final int EFFECT_SPRITES = 5;

    /**
     * Each call builds a new Engine with its own frame loop and scene; every engine gets its
     * resources from WallpaperResources.getInstance().
     */
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new Engine();
    }

    class Engine extends WallpaperService.Engine {
        SharedPreferences prefs;
        Context context;

        /**
         * Bound to the main looper, so drawing, touches and lifecycle callbacks all run on one
         * thread and share the fields below without locking.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * The task that update() posts for the next frame and that is removed whenever the loop
         * must stop or restart.
         */
        private final ServiceRunnable drawRunnable = new ServiceRunnable(this);
        private final Random random = new Random();
        private final Paint paint = new Paint();
        private GestureDetector gestureDetector;
        private SurfaceHolder holder;
        private WallpaperResources resources;
        /**
         * Decides whether update() schedules another frame; a frame can still be drawn while this
         * is false.
         */
        private boolean visible;
        private int width;
        private int height;
        /**
         * The launcher's horizontal scroll fraction, normally 0 to 1, stored by onOffsetsChanged
         * and read on the next frame.
         */
        private float xOffset;
        /**
         * Horizontal shift of the background in pixels, recomputed on every frame and always zero
         * or negative; it is also added to sprite positions so sprites scroll with the background.
         */
        private int screenExtraWidth;

        /** The chosen or gallery background; unused when the assets bring their own. */
        Bitmap background;
        /**
         * The bitmap being faded out after a gallery switch; it stays null when fading is off.
         */
        private Bitmap previousBackground;
        /** Backgrounds of the dynamic gallery, or null for one fixed background. */
        List<CharSequence> gallery;
        /**
         * Position in gallery of the background now shown.
         */
        private int galleryIndex;
        /**
         * Uptime in milliseconds of the last scene load or gallery switch, used both for the
         * switch period and for the fade.
         */
        private long backgroundTime;
        /**
         * Milliseconds between gallery switches.
         */
        private long period;
        private boolean fade;

        final List<Sprite> sprites = new ArrayList<>();
        final List<Sprite> effectSprites = new ArrayList<>();
        /**
         * Raw lists paired by index with effectBitmaps; onTouchEvent reads only as far as the
         * shorter of the two lists.
         */
        private List effectConfigs = new ArrayList();
        private List effectBitmaps = new ArrayList();
        /**
         * Number of sprites added for each effect config on one touch.
         */
        private int effectCount;
        Bitmap overlay;
        Bitmap fog;
        /**
         * Fog scroll position, advanced by one pixel per frame and wrapped at the screen width.
         */
        private int fogOffset;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            // The base engine must be set up before touch events are enabled or a gesture detector
            // is attached.
            super.onCreate(surfaceHolder);
            context = LiveWallpaperService.this;
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            holder = surfaceHolder;
            // Without this call onTouchEvent receives nothing, and neither touch effects nor
            // double taps work.
            setTouchEventsEnabled(true);
            gestureDetector = new GestureDetector(context, new DoubleTapListener(this));
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            // Each size change reloads the resources for the new size and draws one frame at once,
            // whether or not the wallpaper is visible.
            holder = surfaceHolder;
            this.width = width;
            this.height = height;
            loadScene();
            update();
        }

        /** Loads the resources for the surface's size and builds the scene from the settings. */
        void loadScene() {
            resources = WallpaperResources.getInstance();
            // Resources are loaded for the current surface size, so loadScene() must run after
            // width and height are set.
            resources.loadResources(context, width, height);

            // background
            background = null;
            // Everything from an earlier load is cleared so that a stale bitmap is not drawn if
            // this load picks another kind of background.
            previousBackground = null;
            gallery = null;
            // "-1" is the default and selects the dynamic gallery.
            String chosenBackground = prefs.getString("listBackground", "-1");
            // A chosen or gallery background is used only when the assets bring no background
            // layers of their own.
            if (resources.backgroundBitmaps.isEmpty()) {
                if (chosenBackground.equals("-1")) {
                    CharSequence[] names = new BackListPref(context, null).getEntryValues();
                    gallery = new ArrayList<>();
                    // The loop starts at 1, so the first entry value is skipped and the rest
                    // become the gallery in their listed order.
                    for (int i = 1; i < names.length; i++) {
                        gallery.add(names[i]);
                    }
                    galleryIndex = 0;
                    // With an empty gallery chosenBackground stays "-1" and is passed on as is.
                    if (!gallery.isEmpty()) {
                        chosenBackground = gallery.get(0).toString();
                    }
                }
                background = resources.createCroppedBitmap(context, chosenBackground, width, height);
            }
            // The setting is in seconds: the default "30" gives 30000 ms. A value that is not a
            // number makes parseLong throw.
            period = Long.parseLong(prefs.getString("period", "30")) * 1000;
            // Only the value "1" turns the fade on; anything else switches backgrounds at once.
            fade = prefs.getString("transition", "1").equals("1");
            // The timer restarts, so the first gallery switch comes one full period after the
            // load.
            backgroundTime = SystemClock.uptimeMillis();

            // sprites, in the order of the animations page's seekBar keys
            sprites.clear();
            // The index i is also the number in the "seekBar" + i keys, so the settings page and
            // this loop must list the sprite configs in the same order.
            for (int i = 0; i < resources.sprites.size(); i++) {
                SpriteConfig config = (SpriteConfig) resources.sprites.get(i);
                // Sprites without "_tr_" in their name get a single copy and are not affected by
                // the sliders.
                int count = 1;
                if (config.getName() != null && config.getName().contains("_tr_")) {
                    boolean weather = config.getName().contains("_rain") || config.getName().contains("_snowfall");
                    // Unset sliders default to 100 sprites for rain and snowfall and to 10 for the
                    // rest; for example "sprite_leaf_tr_4fr.png" with no stored value gives 10
                    // sprites.
                    count = prefs.getInt("seekBar" + i, weather ? 100 : 10);
                    if (!prefs.getBoolean("seekBarEnabled" + i, true)) {
                        // A disabled slider adds no sprites, whatever count it holds.
                        count = 0;
                    }
                }
                for (int n = 0; n < count; n++) {
                    // Every copy shares the config's bitmap and config but gets its own random
                    // value from 0 to 9.
                    sprites.add(new Sprite(context, random.nextInt(10), (Bitmap) resources.spriteBitmaps.get(i), config, width, height, width, height));
                }
            }

            // effects: an overlay picture, or sprites spawned by touch
            String effect = prefs.getString("effects", "0");
            String overlayName = null;
            // The overlay and web effects map to fixed asset name prefixes, while any value
            // containing "glass" is used as the asset name itself.
            if (effect.equals("overlay_enabled")) {
                overlayName = "overlay_";
            } else if (effect.equals("web_enabled")) {
                overlayName = "web_";
            } else if (effect.contains("glass")) {
                overlayName = effect;
            }
            // Effects with no picture leave overlay null, which drawFrame takes to mean no
            // overlay.
            overlay = overlayName == null ? null : resources.createFittedBitmap(context, overlayName, width, height);
            effectSprites.clear();
            // Sparks are the fallback, so any effect value other than fireworks or stamps,
            // including the default "0", adds sparks on touch.
            effectConfigs = resources.sparks;
            effectBitmaps = resources.sparkBitmaps;
            effectCount = EFFECT_SPRITES;
            if (effect.equals("fireworks_enabled")) {
                effectConfigs = resources.fireworks;
                effectBitmaps = resources.fireworkBitmaps;
            } else if (effect.equals("stamps_enabled")) {
                effectConfigs = resources.stamps;
                effectBitmaps = resources.stampBitmaps;
                // A stamp adds one sprite per config per touch instead of EFFECT_SPRITES.
                effectCount = 1;
            }
            // The fog is loaded only when the mist setting is on; null turns it off in drawFrame.
            fog = prefs.getBoolean("mist_enabled", false) ? resources.loadFogBitmap(context, width, height) : null;
        }

        /** Draws one frame and, while visible, schedules the next. */
        void update() {
            // Removing the pending frame first means that calls to update() from several callbacks
            // never start two frame loops.
            handler.removeCallbacks(drawRunnable);
            // lockCanvas can return null while the surface is not ready; the frame is then skipped
            // but the loop still goes on.
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    drawFrame(canvas);
                } finally {
                    // In a finally block, so the canvas is unlocked and posted even if drawing
                    // throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            if (visible) {
                // 40 ms between frames gives about 25 frames a second.
                handler.postDelayed(drawRunnable, FRAME_DELAY);
            }
        }

        private void drawFrame(Canvas canvas) {
            // Clears the parts of the screen that no bitmap covers.
            canvas.drawColor(Color.BLACK);
            long now = SystemClock.uptimeMillis();
            if (!resources.backgroundBitmaps.isEmpty()) {
                // The wide background layers scroll against the launcher offset: with
                // backgroundWidth 1440, width 1080 and xOffset 0.5 the shift is -180 pixels.
                screenExtraWidth = (int) (-(resources.backgroundWidth - width) * xOffset);
                for (int i = 0; i < resources.backgroundBitmaps.size(); i++) {
                    Bitmap bitmap = (Bitmap) resources.backgroundBitmaps.get(i);
                    String name = (String) resources.backgroundNames.get(i);
                    // Layers whose bitmap failed to load are skipped, but their names keep their
                    // indexes.
                    if (bitmap == null) {
                        continue;
                    }
                    // "_top" layers stay fixed at the top left and "_bottom" layers are anchored
                    // to the screen's bottom edge; neither scrolls. All other layers scroll.
                    if (name.contains("_top")) {
                        canvas.drawBitmap(bitmap, 0, 0, null);
                    } else if (name.contains("_bottom")) {
                        canvas.drawBitmap(bitmap, 0, height - bitmap.getHeight(), null);
                    } else {
                        canvas.drawBitmap(bitmap, screenExtraWidth, 0, null);
                    }
                }
            } else {
                // Gallery switches need at least two entries and a full elapsed period; the index
                // wraps, so with two entries index 1 goes back to 0.
                if (gallery != null && gallery.size() > 1 && now - backgroundTime >= period) {
                    galleryIndex = (galleryIndex + 1) % gallery.size();
                    // The old bitmap is kept only when fading, so that it can be drawn over the
                    // new one while it fades out.
                    previousBackground = fade ? background : null;
                    background = resources.createCroppedBitmap(context, gallery.get(galleryIndex).toString(), width, height);
                    backgroundTime = now;
                }
                // max(0, ...) keeps a background narrower than the screen from moving right; for a
                // 1200-pixel background on a 1080-pixel screen at xOffset 1 the shift is -120.
                screenExtraWidth = background == null ? 0 : (int) (-Math.max(0, background.getWidth() - width) * xOffset);
                if (background != null) {
                    canvas.drawBitmap(background, screenExtraWidth, 0, null);
                }
                if (previousBackground != null && now - backgroundTime < FADE_TIME) {
                    // Alpha falls from 255 to 0 across FADE_TIME; for example, 250 ms after a
                    // switch it is 255 * 750 / 1000 = 191.
                    paint.setAlpha((int) (255 * (FADE_TIME - (now - backgroundTime)) / FADE_TIME));
                    canvas.drawBitmap(previousBackground, screenExtraWidth, 0, paint);
                }
            }
            for (Sprite sprite : sprites) {
                // Sprites get the background's shift so they move with it when the launcher
                // scrolls.
                sprite.draw(canvas, screenExtraWidth);
            }
            for (Iterator<Sprite> it = effectSprites.iterator(); it.hasNext(); ) {
                Sprite sprite = it.next();
                // Sprite age is measured on the wall clock, not on uptime; sprites older than
                // EFFECT_LIFETIME are dropped through the iterator so the list can change during
                // the loop.
                if (System.currentTimeMillis() - sprite.getCreateTime() > EFFECT_LIFETIME) {
                    it.remove();
                } else {
                    // Effect sprites are drawn unshifted, so they stay at the screen position
                    // where they were touched.
                    sprite.draw(canvas, 0);
                }
            }
            if (overlay != null) {
                // The overlay is anchored to the bottom edge and does not scroll.
                canvas.drawBitmap(overlay, 0, height - overlay.getHeight(), null);
            }
            if (fog != null) {
                // The offset wraps at the screen width: on a 1080-pixel screen, 1079 becomes 0.
                fogOffset = (fogOffset + 1) % width;
                canvas.drawBitmap(fog, fogOffset, height - fog.getHeight(), null);
                // A second copy drawn one screen width to the left fills the gap the first copy
                // leaves, so the fog loops without a seam.
                canvas.drawBitmap(fog, fogOffset - width, height - fog.getHeight(), null);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Only the horizontal fraction is used; the frame loop picks it up, so nothing is
            // redrawn here.
            this.xOffset = xOffset;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // The flag is cleared before the reload, so one settings change leads to one
                // reload, picked up when the wallpaper is next shown.
                if (SettingsFragmentActivity.preferencesChanged) {
                    SettingsFragmentActivity.preferencesChanged = false;
                    loadScene();
                }
                // Restarts the frame loop, which had stopped while the wallpaper was hidden.
                update();
            } else {
                handler.removeCallbacks(drawRunnable);
                // The loop is stopped and any playing sound is stopped while the wallpaper is
                // hidden.
                resources.stopSound();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // The gesture detector gets every event so it can see double taps; everything below
            // reacts only to the first touch down.
            gestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // For each effect config and bitmap pair, effectCount sprites are added at the
                // touch point.
                for (int i = 0; i < effectConfigs.size() && i < effectBitmaps.size(); i++) {
                    for (int n = 0; n < effectCount; n++) {
                        effectSprites.add(new Sprite(context, (Bitmap) effectBitmaps.get(i), (SpriteConfig) effectConfigs.get(i),
                                width, height, FRAME_DELAY, x, y, x, y));
                    }
                }
                // sprites near the touch are pushed away from it
                int radius = Math.min(width, height) / 4;
                for (Sprite sprite : sprites) {
                    // The sprite's centre is taken in screen coordinates, adding the background
                    // shift that drawFrame also applies to it.
                    int dx = sprite.getX() + screenExtraWidth + sprite.getFrameWidth() / 2 - x;
                    int dy = sprite.getY() + sprite.getFrameHeight() / 2 - y;
                    // Squared distances are compared, which avoids a square root.
                    if (dx * dx + dy * dy < radius * radius) {
                        // The push has size 2 on each axis, pointing away from the touch, and
                        // lasts 10 frames; a sprite centred exactly on the axis of the touch gets
                        // 0 on that axis.
                        sprite.setImpulseX(Integer.signum(dx) * 2);
                        sprite.setImpulseY(Integer.signum(dy) * 2);
                        sprite.setImpulseFrames(10);
                    }
                }
                // A sound is played for each touch down.
                resources.playRandomSound(context);
            }
            // The base class is called after the wallpaper's own handling.
            super.onTouchEvent(event);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
            // Both the surface and the engine lifecycle lead to stop(), which can safely run more
            // than once.
            stop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stop();
        }

        /**
         * Stops the frame loop and the sound and releases the resources. The null check covers an
         * engine whose surface never got a size, so loadScene() never ran.
         */
        private void stop() {
            visible = false;
            handler.removeCallbacks(drawRunnable);
            if (resources != null) {
                resources.stopSound();
                resources.clear();
            }
        }
    }
}
