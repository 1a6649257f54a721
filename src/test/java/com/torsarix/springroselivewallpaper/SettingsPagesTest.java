/*
 * Opens each of the four settings pages under Robolectric with the bundled placeholder assets and
 * checks which preferences they show, their stored defaults, and that changes are written to the
 * default shared preferences. Pages are opened with adProcessed set. The static
 * SettingsFragmentActivity.preferencesChanged flag is reset before each test so that its check
 * reflects only that test's changes. The animations page tests rely on the slider keys being
 * numbered by sprite index, the same numbering that loadScene() reads.
 */
package com.torsarix.springroselivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The four settings pages, with the bundled placeholder assets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The flag is static, so a change made in another test would otherwise still be set.
        SettingsFragmentActivity.preferencesChanged = false;
    }

    /**
     * Opens a single page of the given type, with adProcessed set so that no interstitial is
     * shown.
     */
    private SettingsFragmentActivity open(SettingsFragmentActivity.FragmentType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsFragmentActivity.class);
        intent.putExtra("FRAGMENT", type);
        intent.putExtra("adProcessed", true);
        return Robolectric.buildActivity(SettingsFragmentActivity.class, intent).setup().get();
    }

    private void choose(AlertDialog dialog, int item) {
        // Clicks the list item and then runs the dialog's posted handling, so the choice is stored
        // before it is read.
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commonPageKeepsTransitionAndPeriodShowsVolumeForTheSoundAndPersists() {
        SettingsFragmentActivity page = open(SettingsFragmentActivity.FragmentType.COMMON);
        ListPreference transition = (ListPreference) page.findPreference("transition");
        ListPreference period = (ListPreference) page.findPreference("period");
        assertNotNull("no background asset, so the gallery settings stay", transition);
        assertNotNull(period);
        // The volume preference is shown because a sound asset is bundled.
        assertNotNull("a sound asset is bundled", page.findPreference("volumeLevel"));
        CheckBoxPreference doubleTap = (CheckBoxPreference) page.findPreference("double_tap");
        assertTrue(doubleTap.isChecked());
        // Opening the page stores the default volume of 50.
        assertEquals(50, prefs.getInt("volumeLevel", -1));

        period.setValue("10");
        transition.setValue("0");
        doubleTap.setChecked(false);
        assertEquals("10", prefs.getString("period", null));
        assertEquals("0", prefs.getString("transition", null));
        assertFalse(prefs.getBoolean("double_tap", true));
        // Changing any of these settings must raise the flag that makes the wallpaper reload its
        // scene when it is next shown.
        assertTrue(SettingsFragmentActivity.preferencesChanged);
    }

    @Test
    public void animationsPageHasOneSliderPerAnimatedSpriteThatPersists() {
        SettingsFragmentActivity page = open(SettingsFragmentActivity.FragmentType.ANIMATIONS);
        PreferenceCategory category = (PreferenceCategory) page.findPreference("animationsCategory");
        // Without a weather effect only the butterfly gets a slider.
        assertEquals("only the butterfly while no weather effect is chosen", 1, category.getPreferenceCount());
        SeekBarPref slider = (SeekBarPref) category.getPreference(0);
        assertEquals("seekBar0", slider.getKey());

        View view = slider.getView(null, page.getListView());
        ImageView icon = view.findViewById(R.id.seekBarPrefIcon);
        // The slider's icon is a preview bitmap 100 pixels wide.
        assertEquals(100, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        ((SeekBar) view.findViewById(R.id.seekBarPrefSeekBar)).setProgress(4);
        // The stored count is the slider progress plus one: progress 4 stores 5.
        assertEquals(5, prefs.getInt("seekBar0", -1));
        ((CheckBox) view.findViewById(R.id.seekBarPrefEnabled)).setChecked(false);
        assertFalse(prefs.getBoolean("seekBarEnabled0", true));
        // Turning the checkbox off stores false and disables the slider.
        assertFalse(view.findViewById(R.id.seekBarPrefSeekBar).isEnabled());
    }

    @Test
    public void animationsPageListsTheWeatherSpriteOnlyWhileThatEffectIsChosen() {
        prefs.edit().putString("effects", "rain_enabled").commit();
        PreferenceCategory category = (PreferenceCategory) open(SettingsFragmentActivity.FragmentType.ANIMATIONS).findPreference("animationsCategory");
        // Choosing rain adds its slider next to the butterfly's.
        assertEquals(2, category.getPreferenceCount());
        // butterfly 0, fixed flower 1 (no slider), rain 2
        assertEquals("seekBar2", category.getPreference(1).getKey());
        // Opening the page stores 100 as the rain slider's default, the same default loadScene()
        // uses for rain and snowfall sprites.
        assertEquals(100, prefs.getInt("seekBar2", -1));

        prefs.edit().putString("effects", "snowfall_enabled").commit();
        category = (PreferenceCategory) open(SettingsFragmentActivity.FragmentType.ANIMATIONS).findPreference("animationsCategory");
        assertEquals(2, category.getPreferenceCount());
        // Snowfall uses the same slot and key as rain.
        assertEquals("seekBar2", category.getPreference(1).getKey());
    }

    @Test
    public void backgroundsPageOpensTheGalleryListAndStoresTheChoice() {
        open(SettingsFragmentActivity.FragmentType.BACKGROUNDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The backgrounds page opens its list dialog as soon as it is created.
        assertTrue(dialog.isShowing());
        ListAdapter adapter = dialog.getListView().getAdapter();
        assertEquals("the gallery and two backgrounds", 3, adapter.getCount());
        View gallery = adapter.getView(0, null, dialog.getListView());
        assertEquals("Dynamic gallery", ((CheckedTextView) gallery.findViewById(R.id.check)).getText().toString());
        // The gallery entry has no preview bitmap; the background entries have one.
        assertNull(((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.image)).getDrawable()).getBitmap());
        View first = adapter.getView(1, null, dialog.getListView());
        assertNotNull("a preview of the background", ((BitmapDrawable) ((ImageView) first.findViewById(R.id.image)).getDrawable()).getBitmap());

        choose(dialog, 2);
        String chosen = prefs.getString("listBackground", null);
        // The stored value is the encrypted asset name, which decrypts to a name containing
        // "ground".
        assertTrue(chosen, AssetCrypto.decryptString(chosen).contains("ground"));
    }

    @Test
    public void effectsPageOpensTheListOfBundledEffectsAndStoresTheChoice() {
        SettingsFragmentActivity page = open(SettingsFragmentActivity.FragmentType.EFFECTS);
        // The mist option appears because a fog asset is bundled.
        assertNotNull("a fog asset is bundled", page.findPreference("mist_enabled"));
        ListPreference effects = (ListPreference) page.findPreference("effects");
        assertEquals("None", effects.getEntries()[0].toString());
        // The list holds all nine effects, starting with "None".
        assertEquals("none, glass, overlay, rain, snowfall, sparks, fireworks, stamps, web", 9, effects.getEntries().length);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The effects list dialog opens as soon as the page is created.
        assertTrue(dialog.isShowing());
        int sparks = effects.findIndexOfValue("sparks_enabled");
        choose(dialog, sparks);
        // Choosing sparks stores its value, "sparks_enabled".
        assertEquals("sparks_enabled", prefs.getString("effects", null));
    }
}
