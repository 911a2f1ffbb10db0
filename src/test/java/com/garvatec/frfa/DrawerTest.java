/*
 * Checks the home screen's drawer entries in Robolectric. About swaps in the about page and title;
 * Rate, Share and the cross-promotion entry each start their intent; Back with the drawer closed
 * shows a dialog instead of finishing. Home screens and menu items come from PremiumTest's
 * helpers.
 */
package com.garvatec.frfa;

import static com.garvatec.frfa.PremiumTest.home;
import static com.garvatec.frfa.PremiumTest.navItem;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void aboutEntryShowsAboutPage() {
        HomeActivity home = home();
        home.onNavigationItemSelected(navItem(home, R.id.nav_about));
        // Fragment transactions run later on the main looper, so it is idled before the page is
        // looked up.
        shadowOf(home.getMainLooper()).idle();
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.fm);
        assertTrue(f instanceof AboutFragment);
        assertEquals("Version 2.4.5", ((TextView) f.getView().findViewById(R.id.aboutVersion)).getText().toString());
        assertEquals(home.getString(R.string.about), home.getTitle().toString());
    }

    @Test
    public void rateShareAndCrossPromotionStartTheirIntents() {
        // The promotion text and store ID are stored before the home screen is built; the entry's
        // title gets " AD" appended, as the assertions below check.
        PremiumTest.prefs().edit().putString("rcText", "Foo").putString("rcURL", "com.example.foo").apply();
        HomeActivity home = home();

        home.onNavigationItemSelected(navItem(home, R.id.nav_rate));
        assertEquals("market://details?id=com.garvatec.frfa", shadowOf(home).getNextStartedActivity().getDataString());

        home.onNavigationItemSelected(navItem(home, R.id.nav_share));
        // Share wraps its send intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.garvatec.frfa"));

        assertTrue(navItem(home, R.id.nav_RC).isVisible());
        assertEquals("Foo AD", navItem(home, R.id.nav_RC).getTitle().toString());
        home.onNavigationItemSelected(navItem(home, R.id.nav_RC));
        assertEquals("market://details?id=com.example.foo", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backWithDrawerClosedAsksBeforeLeaving() {
        HomeActivity home = home();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
    }
}
