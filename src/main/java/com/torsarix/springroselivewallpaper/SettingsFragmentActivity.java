/*
 * Builds one of four settings pages, picked by the FragmentType passed in the "FRAGMENT" intent
 * extra, and fits it to the bundled assets by decrypting each asset name and matching substrings
 * in it. The common page drops transition and period when a background asset exists, and shows
 * volume only when a sound asset exists. The animations page adds a SeekBarPref with a thumbnail
 * for each qualifying sprite, and the effects page fills the effects list from the assets it
 * finds. Each page ends by showing a banner or an interstitial ad, depending on the "adProcessed"
 * extra. While the page is resumed, any preference change raises the static preferencesChanged
 * flag.
 */
package com.torsarix.springroselivewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragmentActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    SharedPreferences prefs;
    /**
     * Set true on any preference change while a page is resumed; nothing in this class sets it
     * back to false.
     */
    public static boolean preferencesChanged = false;
    /**
     * True when the launching intent says an interstitial was already shown; each page then shows
     * a banner instead of trying another interstitial.
     */
    private boolean adProcessed;

    enum FragmentType {COMMON, ANIMATIONS, BACKGROUNDS, EFFECTS}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        preferencesChanged = true;
    }

    @Override
    protected void onResume() {
        // The listener is registered here and removed in onPause, so changes are counted only
        // while the page is visible and the preferences hold no listener for a paused activity.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adProcessed = getIntent().getBooleanExtra("adProcessed", false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.settings_fragment_layout);

        // The caller must put a FragmentType under "FRAGMENT", because the branch below that
        // builds the page depends only on this value.
        FragmentType type = (FragmentType) getIntent().getExtras().get("FRAGMENT");
        String[] assetList = null;
        try {
            // list("") returns the names at the asset root; they are stored encrypted and are
            // decrypted one by one in each branch.
            assetList = getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (type.equals(FragmentType.COMMON)) {
            addPreferencesFromResource(R.xml.settings_fragment_common);
            PreferenceScreen commonSettingsScreen = (PreferenceScreen) findPreference("common_settings_screen");
            ListPreference transition = (ListPreference) findPreference("transition");
            ListPreference period = (ListPreference) findPreference("period");
            SeekBarPref volumeLevel = (SeekBarPref) findPreference("volumeLevel");
            // Volume is removed first and added back only if a sound asset is found below, so it
            // stays hidden by default.
            commonSettingsScreen.removePreference(volumeLevel);


            // The first decrypted name containing "background" removes both the transition and the
            // period setting and ends the loop; if there is no such name, both stay.
            for (int i = 0; i < assetList.length; i++) {
                String asset = AssetCrypto.decryptString(assetList[i]);
                try {
                    if (asset.contains("background")) {
                        commonSettingsScreen.removePreference(transition);
                        commonSettingsScreen.removePreference(period);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The volume setting is only shown when a sound asset is bundled
            for (int i = 0; i < assetList.length; i++) {
                String asset = AssetCrypto.decryptString(assetList[i]);
                try {
                    // The checks overlap, because any name containing "_sound_" already contains
                    // both "sound_" and "_sound".
                    if (asset.contains("_sound_") || asset.contains("sound_") || asset.contains("_sound")) {
                        commonSettingsScreen.addPreference(volumeLevel);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After an interstitial has been shown, a banner is shown instead.
            if (adProcessed) {
                showBannerAd(R.string.bannerAd);
            } else {
                showInterstitialAd();
            }

        } else if (type.equals(FragmentType.ANIMATIONS)) {
            addPreferencesFromResource(R.xml.settings_fragment_animations);
            PreferenceCategory animationCategory = (PreferenceCategory) findPreference("animationsCategory");

            // counter counts every sprite that passes the filter, including those that get no row,
            // so in each "seekBarN" key N is the sprite's rank among all qualifying sprites.
            int counter = 0;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes the decodeStream call below fill only outWidth and
            // outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;

            // These flags decide whether the rain and snowfall sprites get a row of their own; the
            // effects page stores the chosen effect under "effects".
            String effect = prefs.getString("effects", "0");
            boolean isRainEnabled = effect.equals("rain_enabled");
            boolean isSnowfallEnabled = effect.equals("snowfall_enabled");

            String[] decryptedAssetList = new String[assetList.length];
            for (int i = 0; i < assetList.length; i++) {
                decryptedAssetList[i] = AssetCrypto.decryptString(assetList[i]);
            }
            // Sort by decrypted name, keeping the encrypted names in the same order
            for (int i = 0; i < decryptedAssetList.length; i++) {
                for (int j = i + 1; j < decryptedAssetList.length; j++) {
                    // Names are compared after trimming spaces. Each swap moves both arrays
                    // together, so every encrypted name stays beside its decrypted name, and
                    // getAssets().open below depends on that.
                    if (decryptedAssetList[j].trim().compareTo(decryptedAssetList[i].trim()) < 0) {
                        String oldName = decryptedAssetList[i];
                        decryptedAssetList[i] = decryptedAssetList[j];
                        decryptedAssetList[j] = oldName;
                        String oldAsset = assetList[i];
                        assetList[i] = assetList[j];
                        assetList[j] = oldAsset;
                    }
                }
            }
            for (int i = 0; i < assetList.length; i++) {
                // A sprite qualifies unless it is a rain sprite while rain is not the chosen
                // effect, or a snowfall sprite while snowfall is not; with "effects" set to
                // "rain_enabled", a "_rain" sprite passes, while a "_snowfall" sprite is skipped
                // and does not advance counter.
                if (decryptedAssetList[i].contains("sprite") && (isRainEnabled || !decryptedAssetList[i].contains("_rain")) && (isSnowfallEnabled || !decryptedAssetList[i].contains("_snowfall"))) {
                    // Only names containing "_tr_" get a preference row; other qualifying sprites
                    // only use up a counter value.
                    if (decryptedAssetList[i].contains("_tr_")) {
                        String animationName = decryptedAssetList[i];
                        String[] animationParts = animationName.split("_");
                        // The frame count is encoded in the name as a part like "12fr"
                        int frameCount = 1;
                        for (String animationPart : animationParts) {
                            if(animationPart.endsWith("fr")) {
                                // Splitting a part such as "12fr" on any lowercase letter leaves
                                // "12" as the first piece, which becomes the count; if no part
                                // ends in "fr", the count stays 1.
                                String animationFrames = animationPart.split("[a-z]")[0];
                                frameCount = Integer.valueOf(animationFrames);
                                break;
                            }
                        }

                        byte[] spriteByteArray = null;
                        try {
                            spriteByteArray = AssetCrypto.decryptStream(getAssets().open(assetList[i]));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BitmapFactory.decodeStream(new ByteArrayInputStream(spriteByteArray), null, options);
                        // The first frame is cropped as the leftmost outWidth / frameCount pixels
                        // at full height, so a 1200x100 sheet with 12 frames gives a 100x100 crop.
                        Bitmap sprite = Bitmap.createBitmap(BitmapFactory.decodeByteArray(spriteByteArray, 0, spriteByteArray.length), 0, 0, options.outWidth / frameCount, options.outHeight);

                        // Every thumbnail is forced to 100x100 whatever the frame's aspect ratio,
                        // without filtering.
                        sprite = Bitmap.createScaledBitmap(sprite, 100, 100, false);

                        SeekBarPref seekBarPref = new SeekBarPref(this, sprite, counter);
                        // Rain and snowfall rows get a maximum and a default of 100; other sprites
                        // keep SeekBarPref's own limits.
                        if (decryptedAssetList[i].contains("_rain") || (decryptedAssetList[i].contains("_snowfall"))) {
                            seekBarPref.setMaxValue(100);
                            seekBarPref.setDefaultValue(100);
                        }
                        // The key uses counter before the increment, so the third qualifying
                        // sprite gets "seekBar2".
                        seekBarPref.setKey("seekBar" + counter++);
                        animationCategory.addPreference(seekBarPref);
                    } else {
                        counter++;
                    }

                }
            }
            if (adProcessed) {
                showBannerAd(R.string.bannerAd);
            } else {
                showInterstitialAd();
            }
        } else if (type.equals(FragmentType.BACKGROUNDS)) {
            addPreferencesFromResource(R.xml.settings_fragment_backgrounds);
            PreferenceScreen backgroundsSettingsScreen = (PreferenceScreen) findPreference("backgrounds_settings_screen");
            Preference backgroundPreference = findPreference("listBackground");
            // Calling onItemClick at the preference's order as the position opens the background
            // list at once, as if the user had tapped it; the views passed are null.
            backgroundsSettingsScreen.onItemClick(null, null, backgroundPreference.getOrder(), 0);

            if (adProcessed) {
                showBannerAd(R.string.bannerAd);
            } else {
                showInterstitialAd();
            }
        } else if (type.equals(FragmentType.EFFECTS)) {
            addPreferencesFromResource(R.xml.settings_fragment_effects);
            boolean overlayEnabledFound = false;
            boolean rainEnabledFound = false;
            boolean snowfallEnabledFound = false;
            boolean sparksEnabledFound = false;
            boolean fireworksEnabledFound = false;
            boolean stampsEnabledFound = false;
            boolean mistEnabledFound = false;

            // Entries and values are parallel lists. Index 0 is the "none" entry with value "0",
            // which is also the default the animations page reads for "effects".
            List<CharSequence> effectsEntries = new ArrayList<>();
            List<CharSequence> effectsEntryValues = new ArrayList<>();
            effectsEntries.add(getResources().getString(R.string.none));
            effectsEntryValues.add("0");

            // Each decrypted name takes at most one branch, tested in order. Glass and web effects
            // need "_hor" in the name and are added once for each matching asset. Overlay, rain,
            // snowfall, sparks, fireworks and stamps are guarded by flags and so are added at most
            // once. A "fog_" name only marks the mist checkbox as kept.
            for (int i = 0; i < assetList.length; i++) {
                String asset = AssetCrypto.decryptString(assetList[i]);
                if (asset.contains("drops_on_glass") && asset.contains("_hor")) {
                    effectsEntries.add(getResources().getString(R.string.dropsonGlass));
                    effectsEntryValues.add(getResources().getString(R.string.drops_on_glass));
                } else if (asset.contains("misted_glass") && asset.contains("_hor")) {
                    effectsEntries.add(getResources().getString(R.string.mistedGlass));
                    effectsEntryValues.add(getResources().getString(R.string.misted_glass));
                } else if (asset.contains("frozen_glass") && asset.contains("_hor")) {
                    effectsEntries.add(getResources().getString(R.string.frozenGlass));
                    effectsEntryValues.add(getResources().getString(R.string.frozen_glass));
                } else if (asset.contains("crash_glass") && asset.contains("_hor")) {
                    effectsEntries.add(getResources().getString(R.string.crashGlass));
                    effectsEntryValues.add(getResources().getString(R.string.crash_glass));
                } else if (asset.contains("overlay_") && !overlayEnabledFound) {
                    effectsEntries.add(getResources().getString(R.string.overlay_enabled));
                    effectsEntryValues.add("overlay_enabled");
                    overlayEnabledFound = true;
                } else if (asset.contains("_rain") && !rainEnabledFound) {
                    effectsEntries.add(getResources().getString(R.string.rain_enabled));
                    effectsEntryValues.add("rain_enabled");
                    rainEnabledFound = true;
                } else if (asset.contains("_snowfall") && !snowfallEnabledFound) {
                    effectsEntries.add(getResources().getString(R.string.snowfall_enabled));
                    effectsEntryValues.add("snowfall_enabled");
                    snowfallEnabledFound = true;
                } else if (asset.contains("spark_") && !sparksEnabledFound) {
                    effectsEntries.add(getResources().getString(R.string.sparks_enabled));
                    effectsEntryValues.add("sparks_enabled");
                    sparksEnabledFound = true;
                } else if (asset.contains("firework_") && !fireworksEnabledFound) {
                    effectsEntries.add(getResources().getString(R.string.fireworks_enabled));
                    effectsEntryValues.add("fireworks_enabled");
                    fireworksEnabledFound = true;
                } else if (asset.contains("stamp_") && !stampsEnabledFound) {
                    effectsEntries.add(getResources().getString(R.string.stamps_enabled));
                    effectsEntryValues.add("stamps_enabled");
                    stampsEnabledFound = true;
                } else if (asset.contains("fog_")) {
                    mistEnabledFound = true;
                } else if (asset.contains("web_") && asset.contains("_hor")) {
                    effectsEntries.add(getResources().getString(R.string.web_enabled));
                    effectsEntryValues.add("web_enabled");
                }
            }
            final PreferenceScreen effectsSettingsScreen = (PreferenceScreen) findPreference("effects_settings_screen");
            ListPreference effectsListPreference = (ListPreference) findPreference("effects");
            CheckBoxPreference mistEnabledPreference = (CheckBoxPreference) findPreference("mist_enabled");
            // Both arrays come from lists filled in step, so each shown entry keeps its stored
            // value at the same index.
            effectsListPreference.setEntries(effectsEntries.toArray(new CharSequence[effectsEntries.size()]));
            effectsListPreference.setEntryValues(effectsEntryValues.toArray(new CharSequence[effectsEntryValues.size()]));
            // The mist checkbox is shown only when at least one "fog_" asset was found.
            if (!mistEnabledFound) {
                effectsSettingsScreen.removePreference(mistEnabledPreference);
            }

            // The effects list is opened at once by calling onItemClick at the list's order as the
            // position, as on the backgrounds page.
            effectsSettingsScreen.onItemClick(null, null, effectsListPreference.getOrder(), 0);

            if (adProcessed) {
                showBannerAd(R.string.bannerAd);
            } else {
                showInterstitialAd();
            }
        }
    }

    /**
     * Shows the interstitial only when it has loaded and this page did not arrive with
     * "adProcessed". setResult then reports "adProcessed" true to the caller.
     */
    private void showInterstitialAd() {
        if (!adProcessed && AdHelper.interstitialAd != null && AdHelper.interstitialAd.isLoaded()) {
            AdHelper.interstitialAd.show();

            Intent intent = new Intent();
            intent.putExtra("adProcessed", true);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    protected boolean showBannerAd(int bannerAdID) {
        String bannerAdUnitID = getResources().getString(bannerAdID);
        // A unit ID string of "0" turns the banner off. Otherwise each call creates a
        // standard-size AdView, requests an ad with the emulator marked as a test device, and adds
        // the view to the banner container.
        if (!bannerAdUnitID.equals("0")) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(bannerAdUnitID);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            adView.loadAd(adRequestBuilder.build());
            LinearLayout linearLayout = findViewById(R.id.adViewBanner_LinearLayout);
            linearLayout.addView(adView);
        }
        return false;
    }
}
