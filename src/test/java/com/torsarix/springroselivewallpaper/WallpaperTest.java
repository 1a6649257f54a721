/*
 * Checks the wallpaper engine end to end. Each test writes settings into the default
 * SharedPreferences, builds an engine with showWallpaper over the shared frame bitmap, and
 * advances the clock or taps. It then inspects the engine's fields or the colour that dominates
 * the frame. The engine reads settings when it is built or reloaded, so they are written before
 * showWallpaper.
 */
package com.torsarix.springroselivewallpaper;

import static com.torsarix.springroselivewallpaper.Start.runFor;
import static com.torsarix.springroselivewallpaper.Start.showWallpaper;
import static com.torsarix.springroselivewallpaper.Start.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The wallpaper engine, driven as the home screen does in Start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * Plain RGB with no alpha byte, to match mainColour, which masks alpha off; GREEN dominates
     * the first gallery picture and BLUE the second.
     */
    private static final int GREEN = 0x3C8D3C;
    private static final int BLUE = 0x4A7FC1;
    private SharedPreferences prefs;
    private final Bitmap frame = Bitmap.createBitmap(Start.WIDTH, Start.HEIGHT, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The flag is static and tests set it, so it is cleared here to keep one test from making
        // the next one reload.
        SettingsFragmentActivity.preferencesChanged = false;
    }

    /** The colour most of the frame's pixels on a coarse grid have. */
    private int mainColour() {
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        // Samples every 20th pixel from offset 5: on a 480x800 frame that is 24 columns by 40
        // rows, 960 samples.
        for (int x = 5; x < frame.getWidth(); x += 20) {
            for (int y = 5; y < frame.getHeight(); y += 20) {
                counts.merge(frame.getPixel(x, y) & 0xFFFFFF, 1, Integer::sum);
            }
        }
        return counts.entrySet().stream().max(java.util.Map.Entry.comparingByValue()).get().getKey();
    }

    private String rawAssetName(String part) throws Exception {
        // Returns the asset name exactly as listed, the first whose decryptString result contains
        // part, because the listBackground setting takes the listed name; no match fails with part
        // as the message.
        for (String name : RuntimeEnvironment.getApplication().getAssets().list("")) {
            if (AssetCrypto.decryptString(name).contains(part)) {
                return name;
            }
        }
        throw new AssertionError(part);
    }

    private int countOf(LiveWallpaperService.Engine engine, SpriteType type) {
        return (int) engine.sprites.stream().filter(s -> s.getType() == type).count();
    }

    @Test
    public void wallpaperDrawsTheGalleryAndMovingSprites() {
        LiveWallpaperService.Engine engine = showWallpaper(frame);
        assertEquals(2, engine.gallery.size());
        assertEquals(GREEN, mainColour());
        assertEquals("ten butterflies and the fixed flower", 11, engine.sprites.size());
        Sprite butterfly = engine.sprites.get(0);
        Point before = new Point(butterfly.getX(), butterfly.getY());
        runFor(400);
        assertNotEquals(before, new Point(butterfly.getX(), butterfly.getY()));
    }

    @Test
    public void galleryChangesAfterItsPeriodWithTheChosenTransition() {
        // With period "10" and transition "0", the first picture still shows at 9 s, and just past
        // 10 s the second replaces it at once.
        prefs.edit().putString("period", "10").putString("transition", "0").commit();
        LiveWallpaperService.Engine cut = showWallpaper(frame);
        runFor(9_000);
        assertEquals(GREEN, mainColour());
        runFor(1_100);
        assertEquals("a cut", BLUE, mainColour());

        // The first engine is hidden before a second one, with transition "1", draws on the same
        // frame; 100 ms past the period the colour is neither picture's, and a second later it is
        // the second.
        cut.onVisibilityChanged(false);
        prefs.edit().putString("transition", "1").commit();
        showWallpaper(frame);
        runFor(10_100);
        int fading = mainColour();
        assertNotEquals(GREEN, fading);
        assertNotEquals(BLUE, fading);
        runFor(1_000);
        assertEquals(BLUE, mainColour());
    }

    @Test
    public void chosenBackgroundGlassOverlayAndFogAreDrawn() throws Exception {
        prefs.edit().putString("listBackground", rawAssetName("ground_sky")).putString("effects", "drops_on_glass")
                .putBoolean("mist_enabled", true).commit();
        LiveWallpaperService.Engine engine = showWallpaper(frame);
        // A chosen background leaves gallery null, while the glass effect and mist setting create
        // overlay and fog; the blended colour differs from BLUE but keeps its blue channel within
        // 40.
        assertNull(engine.gallery);
        assertNotNull(engine.overlay);
        assertNotNull(engine.fog);
        int colour = mainColour();
        assertNotEquals("the glass tints the blue background", BLUE, colour);
        assertEquals(Color.blue(BLUE), Color.blue(colour), 40);
    }

    @Test
    public void spriteCountsFollowTheAnimationsPage() {
        // seekBar0 sets the butterfly count, here 3 instead of the default 10, while rain stays
        // absent until a rain effect is chosen.
        prefs.edit().putInt("seekBar0", 3).commit();
        LiveWallpaperService.Engine engine = showWallpaper(frame);
        assertEquals(3, countOf(engine, SpriteType.BUTTERFLY));
        assertEquals("the fixed flower once", 1, countOf(engine, SpriteType.FLOWER));
        assertEquals(0, countOf(engine, SpriteType.RAIN));
        SpriteConfig flower = (SpriteConfig) WallpaperResources.getInstance().sprites.get(1);
        assertEquals("its place from the name's 0pos20", new Point(0, 20), flower.getPosition());

        // seekBarEnabled0 false drops butterflies to 0; the rain effect gives 100 rain sprites
        // until seekBar2 sets a count, here 7, which the next engine built picks up.
        prefs.edit().putBoolean("seekBarEnabled0", false).putString("effects", "rain_enabled").commit();
        engine = showWallpaper(frame);
        assertEquals(0, countOf(engine, SpriteType.BUTTERFLY));
        assertEquals("rain's default", 100, countOf(engine, SpriteType.RAIN));
        prefs.edit().putInt("seekBar2", 7).commit();
        assertEquals(7, countOf(showWallpaper(frame), SpriteType.RAIN));
    }

    @Test
    public void settingsChangedWhileHiddenTakeEffectWhenShownAgain() {
        LiveWallpaperService.Engine engine = showWallpaper(frame);
        // A setting changed while hidden does nothing by itself: showing again keeps 10
        // butterflies until preferencesChanged is true, and the reload that then gives 4 also
        // clears the flag.
        engine.onVisibilityChanged(false);
        prefs.edit().putInt("seekBar0", 4).commit();
        engine.onVisibilityChanged(true);
        assertEquals("nothing reported a change", 10, countOf(engine, SpriteType.BUTTERFLY));

        engine.onVisibilityChanged(false);
        SettingsFragmentActivity.preferencesChanged = true;
        engine.onVisibilityChanged(true);
        assertEquals(4, countOf(engine, SpriteType.BUTTERFLY));
        assertFalse(SettingsFragmentActivity.preferencesChanged);
    }

    @Test
    public void touchSpawnsTheChosenEffectUntilItsLifetimeEnds() throws Exception {
        prefs.edit().putString("effects", "sparks_enabled").commit();
        LiveWallpaperService.Engine engine = showWallpaper(frame);
        tap(engine, 100, 100, 0);
        // Sparks spawn EFFECT_SPRITES sprites at the touch, the first within 1 px of x = 100; 200
        // ms of simulated time leaves them, but after EFFECT_LIFETIME has passed the next tick
        // removes them all.
        assertEquals(LiveWallpaperService.EFFECT_SPRITES, engine.effectSprites.size());
        assertEquals(100, engine.effectSprites.get(0).getX(), 1);
        runFor(200);
        assertEquals("still there", LiveWallpaperService.EFFECT_SPRITES, engine.effectSprites.size());
        Thread.sleep(LiveWallpaperService.EFFECT_LIFETIME); // the sprites' creation time is the wall clock's
        runFor(100);
        assertTrue(engine.effectSprites.isEmpty());

        prefs.edit().putString("effects", "stamps_enabled").commit();
        // A second showWallpaper reloads the resources, yet the stamp bitmap list still holds 1
        // entry, and a tap on the first engine spawns exactly 1 stamp.
        engine = showWallpaper(frame);
        showWallpaper(frame);
        assertEquals("stamp bitmaps stay in step after a reload", 1, WallpaperResources.getInstance().stampBitmaps.size());
        tap(engine, 100, 100, 0);
        assertEquals(1, engine.effectSprites.size());
    }

    @Test
    public void touchPushesNearbySpritesAndPlaysASoundAtTheSetVolume() {
        prefs.edit().putInt("volumeLevel", 30).commit();
        LiveWallpaperService.Engine engine = showWallpaper(frame);
        Sprite flower = engine.sprites.stream().filter(s -> s.getType() == SpriteType.FLOWER).findFirst().get();
        // The touch point is the flower's horizontal centre on its top edge, taken before any tap;
        // the far tap at (10, 10) also checks that the player started at volume 30 / 100 = 0.3.
        int x = flower.getX() + flower.getFrameWidth() / 2;
        int y = flower.getY();
        tap(engine, 10, 10, 0);
        ShadowMediaPlayer player = shadowOf(WallpaperResources.getInstance().mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(0.3f, player.getLeftVolume(), 0.001f);
        runFor(400);
        assertEquals("a far touch leaves it", y, flower.getY());
        tap(engine, x, y, 400);
        runFor(400);
        assertTrue("pushed down, away from the touch above its middle", flower.getY() > y + 50);
    }

    @Test
    public void doubleTapOpensTheSettingsUnlessTurnedOff() {
        LiveWallpaperService.Engine engine = showWallpaper(frame);
        // Two taps at one spot 100 ms apart start SettingsActivity; getNextStartedActivity takes
        // the intent off the queue, so the later check sees only new launches.
        tap(engine, 200, 200, 0);
        tap(engine, 200, 200, 100);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        prefs.edit().putBoolean("double_tap", false).commit();
        // The 1000 ms wait keeps this pair apart from the earlier taps, so with double_tap false
        // only this pair is tested, and it starts nothing.
        tap(engine, 200, 200, 1000);
        tap(engine, 200, 200, 100);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
