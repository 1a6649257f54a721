/*
 * Drives the main screen, its exit dialog, the settings menu and the first settings page under
 * Robolectric, checking visible views, started intents, finishing and stored preferences.
 * Activities are built and resumed with setup(), and started activities are read back from their
 * shadows instead of being launched. The static AdHelper.interstitialAd is cleared before each
 * test so that an ad loaded in one test cannot carry over into the next. Dialog button clicks are
 * followed by idling the main looper so that their posted handlers run before anything is checked.
 */
package com.torsarix.springroselivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen, its dialog and the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    private SharedPreferences prefs;

    /**
     * Runs before each test and gives every test the same application and default preferences.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Clears the static ad field shared between activities.
        AdHelper.interstitialAd = null;
    }

    private MainActivity openMain() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idle() {
        // Runs tasks posted to the main looper, such as the handlers behind dialog buttons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenShowsButtonsBannerAndPromoPage() {
        MainActivity main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.preview_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.exit_button).getVisibility());
        // The banner view's text is expected to read "Ad" in this environment.
        assertEquals("Ad", ((AdView) main.findViewById(R.id.adViewBanner_main)).getText().toString());
        String url = shadowOf((WebView) main.findViewById(R.id.apps_web_view)).getLastLoadedUrl();
        // The promo page URL must end with "=" and this app's package name.
        assertTrue(url, url.endsWith("=" + app.getPackageName()));
    }

    @Test
    public void promoPageIsNotLoadedOffline() {
        // A null active network means offline, so the main screen must load no URL at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = openMain();
        assertNull(shadowOf((WebView) main.findViewById(R.id.apps_web_view)).getLastLoadedUrl());
    }

    @Test
    public void promoPageKeepsItsOwnUrlSendsLinksToTheBrowserAndHidesOnError() {
        MainActivity main = openMain();
        WebView webView = main.findViewById(R.id.apps_web_view);
        // The client is given "promo" as its own URL, so only that exact link stays inside the
        // view.
        MainWebViewClient client = new MainWebViewClient(main, "promo", webView);
        assertFalse(client.shouldOverrideUrlLoading(webView, "promo"));
        // Any other link returns true and starts a VIEW intent carrying that link.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/app"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/app", browser.getDataString());
        // A load error must hide the web view.
        client.onReceivedError(webView, -2, "offline", "promo");
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void previewClosesMainAndOpensThePickerOnThisWallpaper() {
        MainActivity main = openMain();
        // The preview button both finishes the main screen and starts Preview.
        main.findViewById(R.id.preview_button).performClick();
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Preview.class.getName(), intent.getComponent().getClassName());

        // Preview is built from the intent it was started with, then must start the picker on this
        // wallpaper's service and finish.
        Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
        Intent picker = shadowOf(preview).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        ComponentName wallpaper = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(LiveWallpaperService.class.getName(), wallpaper.getClassName());
        assertTrue(preview.isFinishing());
    }

    /**
     * Opens the exit dialog through the exit button and returns the dialog shown last.
     */
    private AlertDialog exitDialog(MainActivity main) {
        main.findViewById(R.id.exit_button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void exitDialogRateOpensTheStorePage() {
        MainActivity main = openMain();
        // The positive button is the rate choice.
        exitDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Rating also closes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitDialogExitCloses() {
        MainActivity main = openMain();
        AlertDialog dialog = exitDialog(main);
        assertEquals(app.getString(R.string.rate), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The neutral button closes the main screen without storing "no_thanks".
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertFalse(prefs.getBoolean("no_thanks", false));
    }

    @Test
    public void noThanksIsRememberedAndTheNextExitClosesAtOnce() {
        MainActivity main = openMain();
        // The negative button stores "no_thanks" and closes the main screen.
        exitDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertTrue(prefs.getBoolean("no_thanks", false));

        MainActivity again = openMain();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.exit_button).performClick();
        assertTrue(again.isFinishing());
        // The second exit closes at once: no new dialog appears, so the latest dialog is still the
        // one from before the click.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsMenuShowsThePagesTheAssetsHaveAndOpensEach() {
        MainActivity main = openMain();
        main.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The settings menu is told which screen opened it through the "parent" extra.
        assertEquals("MainActivity", intent.getStringExtra("parent"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        // The buttons are listed in the same order as the FragmentType values, so button i must
        // open page type i with request code i + 1.
        int[] buttons = {R.id.settings_common_button, R.id.settings_animations_button,
                R.id.settings_backgrounds_button, R.id.settings_effects_button};
        SettingsFragmentActivity.FragmentType[] types = SettingsFragmentActivity.FragmentType.values();
        for (int i = 0; i < buttons.length; i++) {
            View button = settings.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            ShadowActivity.IntentForResult page = shadowOf(settings).getNextStartedActivityForResult();
            assertEquals(types[i], page.intent.getSerializableExtra("FRAGMENT"));
            assertEquals(i + 1, page.requestCode);
        }
        assertEquals("Ad", ((AdView) settings.findViewById(R.id.adViewBanner_settings)).getText().toString());
        // The settings exit button finishes the menu.
        settings.findViewById(R.id.settings_exit_button).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void firstPageShowsTheInterstitialAndLaterPagesABanner() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Building the settings menu loads an interstitial ad.
        assertTrue(AdHelper.interstitialAd.isLoaded());
        settings.findViewById(R.id.settings_common_button).performClick();
        Intent first = shadowOf(settings).getNextStartedActivity();
        SettingsFragmentActivity page = Robolectric.buildActivity(SettingsFragmentActivity.class, first).setup().get();
        // The first page shows the interstitial, so it is no longer loaded, and the page adds no
        // banner.
        assertFalse("the interstitial was shown", AdHelper.interstitialAd.isLoaded());
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.adViewBanner_LinearLayout)).getChildCount());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Handing the page's OK result back to the menu sets adProcessed.
        shadowOf(settings).receiveResult(first, Activity.RESULT_OK, result);
        assertTrue(settings.adProcessed);
        settings.findViewById(R.id.settings_common_button).performClick();
        Intent second = shadowOf(settings).getNextStartedActivity();
        // Later pages are started with adProcessed set and add one banner view.
        assertTrue(second.getBooleanExtra("adProcessed", false));
        SettingsFragmentActivity next = Robolectric.buildActivity(SettingsFragmentActivity.class, second).setup().get();
        LinearLayout banner = next.findViewById(R.id.adViewBanner_LinearLayout);
        assertEquals(1, banner.getChildCount());
        assertNotNull(((AdView) banner.getChildAt(0)).getText());
    }
}
