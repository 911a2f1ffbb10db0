/*
 * Drives the drawer's premium entry on the home screen against the store side that TestPurchases
 * fakes. With nothing owned, the entry leads to the plans screen (MainActivity), and a purchase
 * there ends unpaid. With a monthly plan owned, a rebuilt AppContainer makes the home screen save
 * premium state, retitle the entry and hide the ad space. The tests share the default preferences
 * and the TestPurchases state, which unpaid() clears after each test.
 */
package com.garvatec.frfa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.TestPurchases;
import com.garvatec.frfa.billing.GameViewModel;
import com.garvatec.frfa.billing.TrivialDriveRepository;
import com.garvatec.frfa.billing.ui.MainActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Writes lastTimeRun as now on every call, including the calls made only to read values in
     * assertions, and returns the shared default preferences.
     */
    static SharedPreferences prefs() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        p.edit().putLong("lastTimeRun", System.currentTimeMillis()).apply();
        return p;
    }

    /**
     * Stamps lastTimeRun before building, then runs HomeActivity through create, start and resume
     * and returns the instance.
     */
    static HomeActivity home() {
        prefs();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Looks the entry up in the drawer menu on each call, so a title read later shows any change
     * made after the activity started.
     */
    static MenuItem navItem(HomeActivity a, int id) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    @After
    public void unpaid() {
        TestPurchases.clear();
    }

    /**
     * With no purchase owned, the premium entry starts MainActivity, and tapping the yearly plan
     * there shows the not-completed toast and leaves the user unpaid.
     */
    @Test
    public void premiumEntryOpensPlansAndPurchaseEndsUnpaid() {
        HomeActivity home = home();
        home.onNavigationItemSelected(navItem(home, R.id.nav_premium));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity plans = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        plans.findViewById(R.id.buyYearly).performClick();
        assertEquals(plans.getString(R.string.purchaseNotCompleted), ShadowToast.getTextOfLatestToast());
        // The default of true makes the check fail if the key is absent, so it proves a stored
        // false rather than a missing entry.
        assertFalse(prefs().getBoolean("isPremium", true));
        // The null default likewise tells a stored empty string apart from a missing key.
        assertEquals("", prefs().getString("premiumType", null));
        assertNotEquals("Premium!", navItem(home, R.id.nav_premium).getTitle().toString());
    }

    // The monthly observer writes true, the yearly one false after it: hasPremium, the last
    // observer, decides.
    @Test
    public void paidPlanShowsPremium() {
        // This has to happen before the new AppContainer below, so that the rebuilt store side
        // sees the owned subscription.
        TestPurchases.own("mon1", "subs");
        // The app object exists before the test runs: start its store side again, now paid.
        GarvatecApp app = (GarvatecApp) RuntimeEnvironment.getApplication();
        app.appContainer = app.new AppContainer();
        HomeActivity home = home();
        assertTrue(prefs().getBoolean("isPremium", false));
        assertEquals("mon1", prefs().getString("premiumType", null));
        assertEquals("Premium!", navItem(home, R.id.nav_premium).getTitle().toString());
        // A premium user gets no ad space; GONE also takes the view out of layout, not just out of
        // sight.
        assertEquals(View.GONE, home.findViewById(R.id.adSpace).getVisibility());

        // The settings screen opened from the drawer shows the same premium text in PremiumTV.
        home.onNavigationItemSelected(navItem(home, R.id.nav_settings));
        Intent next = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        assertEquals("Premium!", ((TextView) settings.findViewById(R.id.PremiumTV)).getText().toString());
    }

    @Test
    public void premiumEntryShownOnlyAfterAllThreePlansReported() {
        prefs();
        // Builds the activity without running its lifecycle, so a view model can be planted before
        // onCreate asks for one.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class);
        HomeActivity home = c.get();
        // The yearly plan holds back its answer: HomeActivity's view model comes from a store
        // whose yearly state has no value yet.
        MutableLiveData<Boolean> yearly = new MutableLiveData<>();
        TrivialDriveRepository store = new TrivialDriveRepository(home.getApplication()) {
            @Override
            public LiveData<Boolean> isYearlySubscriber() {
                return yearly;
            }
        };
        // Stores the GameViewModel in the activity's ViewModelStore with the stubbed store; the
        // activity's own request during setup then gets this instance, because a ViewModelProvider
        // returns the stored one for the same class.
        new ViewModelProvider(home, new GameViewModel.GameViewModelFactory(store)).get(GameViewModel.class);
        c.setup();
        MenuItem premium = navItem(home, R.id.nav_premium);
        // The other plans have reported, but yearly has no value yet, so the entry stays hidden.
        assertFalse(premium.isVisible());
        // setValue on the main thread reaches active observers at once, so the check can follow
        // directly.
        yearly.setValue(false);
        assertTrue(premium.isVisible() && premium.isEnabled());
    }
}
