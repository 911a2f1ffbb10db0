/*
 * Starts the home screen in Robolectric and checks its first page, drawer entries, stored history
 * card and stored theme. Other test classes use start and fromDrawer to get a built home screen or
 * the intent a drawer entry launches. The theme test relies on AppCompat's static delegate list
 * and default night mode, so it clears the list before its work and resets the mode after.
 */
package com.garvatec.frfa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * A current lastTimeRun is stored before building; OnlineTest starts a home screen without one
     * and then waits for a settings fetch to write it.
     */
    static HomeActivity start(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("lastTimeRun", System.currentTimeMillis()).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Running queued main-looper work lets pending fragment transactions finish before the
        // caller reads the page.
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /** The intent that the drawer entry starts. */
    static Intent fromDrawer(int entry) {
        HomeActivity home = start(new Intent());
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(entry));
        // Returns the intent that the entry started, or null if it started none.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void launcherStartShowsDictionaryPageAndDrawer() {
        HomeActivity home = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("Dictionary", home.getTitle().toString());
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.fm);
        assertTrue(page instanceof DictionaryFragment);
        View view = page.getView();
        // With no stored history, the empty hint shows while the history card and word list stay
        // hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.emptyTV).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.historyCard).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.wordListView).getVisibility());

        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) entries.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("Dictionary", "Favourites", "Exercise", "Five-letter word game", "Translator",
                "Settings", "Premium", "About", "Rate the app", "Share the app"), entries);

        // The dictionary entry puts a new page in; the open drawer hides its ad space.
        menu.performIdentifierAction(R.id.nav_dictionary, 0);
        shadowOf(getMainLooper()).idle();
        page = home.getSupportFragmentManager().findFragmentById(R.id.fm);
        assertNotSame(view, page.getView());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer's state and the ad space change at
        // once.
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals(View.GONE, page.getView().findViewById(R.id.adSpace).getVisibility());
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.adSpace).getVisibility());
    }

    @Test
    public void storedWordCardOpensWordScreen() {
        // These history keys are stored before start, and the history card is filled from them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("historyWordName", "chat").putString("historyTranslationName", "گربه")
                .putString("historyWordID", "1").commit();
        HomeActivity home = start(new Intent());
        View view = home.getSupportFragmentManager().findFragmentById(R.id.fm).getView();
        assertEquals(View.GONE, view.findViewById(R.id.emptyTV).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.favCard).getVisibility());
        assertEquals("گربه", ((TextView) view.findViewById(R.id.historyTranslationTV)).getText().toString());
        // The card opens WordActivity with the stored history ID in the "id" extra.
        view.findViewById(R.id.historyCard).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
    }

    static double backgroundLuminance(HomeActivity home) {
        TypedValue background = new TypedValue();
        home.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // Color.luminance runs from 0 for black to 1 for white, so 0.5 splits dark from light
        // backgrounds.
        return Color.luminance(background.data);
    }

    /** A theme change recreates every activity that AppCompat holds; those of earlier tests are let go first. */
    static void forgetEarlierActivities() throws Exception {
        // The static list is reached by reflection on AppCompatDelegate's declared field and
        // emptied, so a theme change recreates no activity from an earlier test.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @Test
    public void storedThemeAppliesAtStart() throws Exception {
        forgetEarlierActivities();
        // As the assertions check, themeMode 2 gives a dark background and 1 a light one.
        SettingsTest.prefs().edit().putInt("themeMode", 2).putLong("lastTimeRun", System.currentTimeMillis()).commit();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(backgroundLuminance(home.get()) < 0.5);
        // Each controller is destroyed before the next home screen is built.
        home.destroy();
        SettingsTest.prefs().edit().putInt("themeMode", 1).commit();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(backgroundLuminance(home.get()) > 0.5);
        home.destroy();
        // The default night mode is static, so it is set back to follow the system before later
        // tests run.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
