/*
 * Tests the settings screen opened from the home drawer. It checks what the seek bar, the theme
 * button and the source switch save in the default preferences, and what the restore and version
 * texts show. It also covers the dictionary-plus and online-sources pages, which hide the main
 * scroll view and show a fragment in its place. openSettings and prefs are also used by the
 * reminder and copy-search tests.
 */
package com.garvatec.frfa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Only returns the preferences and writes nothing, unlike PremiumTest.prefs.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the settings the way the app does: the drawer's settings entry on the home screen. */
    static SettingsActivity openSettings() {
        // Stamps lastTimeRun as now before the home screen starts, as the premium tests do.
        prefs().edit().putLong("lastTimeRun", System.currentTimeMillis()).apply();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        // Builds the settings screen with the exact intent the drawer started, extras included.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void seekBarSavesSpeechRateInTenths() {
        SettingsActivity s = openSettings();
        ((SeekBar) s.findViewById(R.id.seekBar1)).setProgress(15);
        // Progress 15 is saved as the string "15", in tenths, which is a rate of 1.5.
        assertEquals("15", prefs().getString("speechRate", ""));
    }

    @Test
    public void nightThemeSavesThemeMode2() {
        openSettings().findViewById(R.id.themeNightRB).performClick();
        assertEquals(2, prefs().getInt("themeMode", 0));
        // back to the mode that the next start sets, so that no later test recreates these screens
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void restoreTellsNothingFoundAndVersionShows() {
        SettingsActivity s = openSettings();
        s.findViewById(R.id.RestoreTV).performClick();
        assertEquals("Nothing found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("V:2.4.5", ((TextView) s.findViewById(R.id.versionTV)).getText().toString());
    }

    private static ViewGroup openPage(SettingsActivity s, int button) {
        // Idling runs the fragment transaction that the button commits; after it the main scroll
        // view is GONE, and the page's root view is returned.
        s.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, s.findViewById(R.id.mainSV).getVisibility());
        return (ViewGroup) s.getSupportFragmentManager().findFragmentById(R.id.fm).getView();
    }

    @Test
    public void dictionaryPlusPageStartsFromSavedChoiceAndSavesPlusListWhenLeft() {
        // A saved choice of fa-de with the feature active, so the page should open with that box
        // checked.
        prefs().edit().putBoolean("isDictionaryPlusActive", true).putString("dictionaryPlus", "fa-de").apply();
        SettingsActivity s = openSettings();
        ViewGroup page = openPage(s, R.id.dictionaryPlusButton);
        // The page's children are the boxes in fixed order: index 0 is labelled French → English,
        // and index 3 is the one checked from fa-de.
        CheckBox frEn = (CheckBox) page.getChildAt(0);
        assertEquals("French → English", frEn.getText().toString());
        assertFalse(frEn.isChecked());
        assertTrue(((CheckBox) page.getChildAt(3)).isChecked());

        frEn.performClick();
        // Clicking box 1 twice leaves it as it was, so only box 0 really changes.
        page.getChildAt(1).performClick();
        page.getChildAt(1).performClick();
        // Nothing is saved while the page is open; leaving it with back writes the checked codes
        // in box order, joined by +, giving fr-en+fa-de.
        assertEquals("fa-de", prefs().getString("dictionaryPlus", ""));
        s.onBackPressed();
        assertEquals("fr-en+fa-de", prefs().getString("dictionaryPlus", ""));
        assertEquals(View.VISIBLE, s.findViewById(R.id.mainSV).getVisibility());
    }

    @Test
    public void onlineSourcesPageSwitchesSaveTheSources() {
        ViewGroup page = openPage(openSettings(), R.id.onlineSourcesButton);
        SwitchCompat web = page.findViewById(R.id.webSearchSourceSwitch);
        // The web source is on by default.
        assertTrue(web.isChecked());
        web.performClick();
        assertFalse(prefs().getBoolean("webSearchSource", true));
    }
}
