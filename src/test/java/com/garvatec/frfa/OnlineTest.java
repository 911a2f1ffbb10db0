/*
 * Tests online translation against a LocalServices server that is started before each test and
 * stopped after it. The stored settings URL points at that server, and a settings fetch then
 * stores service roots there too. Helpers build OnlineActivity intents, wait until a text shows
 * anywhere in a window, and fetch settings first. The tests cover the settings refresh, service
 * order, fallback, caching, retry after failure, the word screen's online tabs and the translator
 * screen.
 */
package com.garvatec.frfa;

import static org.junit.Assert.*;
import static com.garvatec.frfa.WordScreenTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import localservices.LocalServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * These are the default preferences, the same ones the code under test reads its service
     * settings from.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    LocalServices server;

    @Before
    public void startServer() throws Exception {
        server = LocalServices.start();
        // commit writes at once, before any settings fetch reads the URL.
        prefs.edit().putString("settingsURL", server.url("/settings")).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void fetchSettings() throws Exception {
        // The wait ends once lastTimeRun is stored, which the tests take as the fetch being done.
        new GetAppSettings(ctx).execute();
        waitFor(() -> prefs.contains("lastTimeRun"));
    }

    /** Whether a TextView under the view shows exactly the text. */
    static boolean shows(View v, String text) {
        // isShown also needs every ancestor visible, so text on a hidden tab page or card does not
        // count.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return true;
        if (v instanceof ViewGroup) {
            // A depth-first search over every child; the first match ends it.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    static Intent online(String word, String languageID) {
        return new Intent(RuntimeEnvironment.getApplication(), OnlineActivity.class)
                .putExtra("wordName", word).putExtra("languageID", languageID);
    }

    OnlineActivity translate(Intent intent, String translation) throws Exception {
        OnlineActivity a = Robolectric.buildActivity(OnlineActivity.class, intent).setup().get();
        waitFor(() -> shows(a, translation));
        return a;
    }

    @Test
    public void homeSettingsRefreshFillsPreferencesWithTheirTypes() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Three seconds of looper time let the home screen's posted work run before the wait on
        // lastTimeRun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> prefs.contains("lastTimeRun"));
        // Each value is read with its own type (strings, ints and a boolean), so the refresh must
        // have stored them with those types.
        assertEquals("1", prefs.getString("googleTranslateOrder", ""));
        assertEquals(server.url("/bing?"), prefs.getString("bingUrlRoot", ""));
        assertEquals(24, prefs.getInt("hoursToUpdateSettings", 0));
        assertEquals(120, prefs.getInt("interWaitSeconds", 0));
        assertTrue(prefs.getBoolean("isDictionaryPlusActive", false));
    }

    @Test
    public void wordNotInDictionaryIsTranslatedOnlineThenFromTheOnlineTable() throws Exception {
        fetchSettings();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.menu.findItem(R.id.search).expandActionView();
        ((SearchView) home.menu.findItem(R.id.search).getActionView()).setQuery("parapluie", false);
        ListView list = home.findViewById(R.id.wordListView);
        int row = 0;
        while (list.getAdapter().getItemId(row) != 1000000) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 1000000);
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.webSearchTV).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("parapluie", search.getStringExtra(SearchManager.QUERY));
        home.findViewById(R.id.onlineTranslationTV).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("0", intent.getStringExtra("languageID"));

        OnlineActivity a = translate(intent, "چتر");
        assertEquals(1, server.requests("/google"));
        assertEquals(0, server.requests("/bing"));
        TabLayout tabs = a.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 2 && "Examples".equals(tabs.getTabAt(1).getText()));
        // A second translation of the same word makes no new request to the service, so the answer
        // came from the online table.
        translate(intent, "چتر");
        assertEquals(1, server.requests("/google"));
    }

    @Test
    public void wordWithAnApostropheIsTranslatedAndCachedAsTyped() throws Exception {
        fetchSettings();
        // The apostrophe must survive storage and lookup: the second run is answered from the
        // table, leaving one service request.
        translate(online("aujourd'hui", "0"), "امروز");
        translate(online("aujourd'hui", "0"), "امروز");
        assertEquals(1, server.requests("/google"));
    }

    @Test
    public void speechStreamThatFailsToPrepareIsPreparedAgainAtTheNextTap() throws Exception {
        fetchSettings();
        AtomicBoolean served = new AtomicBoolean();
        List<MediaPlayer> players = WordScreenTest.streamPlayers(served);
        OnlineActivity a = translate(online("chat", "0"), "گربه");
        // From here AsyncTasks run inline. served stays false for the first speak, so that prepare
        // fails, and the second tap must prepare the same player again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        a.speakAction();
        shadowOf(Looper.getMainLooper()).idle();
        served.set(true);
        a.speakAction();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void switchedOffSourceIsNotOffered() throws Exception {
        // With web search switched off, only the online translation link shows for a word passed
        // as onlineWordName.
        prefs.edit().putBoolean("webSearchSource", false).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(ctx, HomeActivity.class)
                .putExtra("onlineWordName", "papillon")).setup().get();
        assertTrue(home.findViewById(R.id.onlineTranslationTV).isShown());
        assertFalse(home.findViewById(R.id.webSearchTV).isShown());
    }

    @Test
    public void failingFirstServiceGivesWayToTheSecond() throws Exception {
        fetchSettings();
        // The first service is made to fail, so the answer must come from bing, and yandex is
        // never asked.
        server.fail("/google", true);
        translate(online("tournesol", "0"), "آفتابگردان");
        assertEquals(1, server.requests("/bing"));
        assertEquals(0, server.requests("/yandex"));
    }

    @Test
    public void servicesAreAskedInTheStoredOrder() throws Exception {
        fetchSettings();
        // With yandex given order 1 and google order 3, the word goes to yandex first and google
        // is never reached.
        prefs.edit().putString("yandexTranslateOrder", "1").putString("googleTranslateOrder", "3").commit();
        translate(online("سلام", "1"), "bonjour");
        assertEquals(1, server.requests("/yandex"));
        assertEquals(0, server.requests("/google"));
    }

    @Test
    public void shortAnswerIsTakenOnlyWhenSwitchedOn() throws Exception {
        fetchSettings();
        // Google now answers in the short format. While short answers are allowed it is taken and
        // bing is not asked; once gTranslationShortIsActive is "0", it is refused and bing
        // answers.
        prefs.edit().putString("googleUrlRoot", server.url("/google?format=short&")).commit();
        translate(online("chat", "0"), "گربه");
        assertEquals(0, server.requests("/bing"));
        prefs.edit().putString("gTranslationShortIsActive", "0").commit();
        translate(online("chien", "0"), "سگ");
        assertEquals(1, server.requests("/bing"));
    }

    @Test
    public void unknownWordEndsInTheRetryButtonAfterOneSettingsRefresh() throws Exception {
        fetchSettings();
        OnlineActivity a = Robolectric.buildActivity(OnlineActivity.class, online("xyzzy", "0")).setup().get();
        waitFor(() -> a.findViewById(R.id.retryButton).isShown());
        // Two settings requests and two yandex requests show one settings refresh and one second
        // attempt before the retry button appears with the progress bar hidden.
        assertEquals(2, server.requests("/settings"));
        assertEquals(2, server.requests("/yandex"));
        assertFalse(a.findViewById(R.id.onlineProgressBar).isShown());
    }

    @Test
    public void stoppedServerShowsRetryAndRetryTranslatesOnceItIsBack() throws Exception {
        fetchSettings();
        // The port is kept so the server can restart at the same address the stored settings name.
        int port = server.port();
        server.stop();
        OnlineActivity a = Robolectric.buildActivity(OnlineActivity.class, online("papillon", "0")).setup().get();
        waitFor(() -> a.findViewById(R.id.retryButton).isShown());
        server = LocalServices.start(port);
        a.findViewById(R.id.retryButton).performClick();
        waitFor(() -> shows(a, "پروانه"));
    }

    @Test
    public void wordScreenShowsOtherLanguagesExamplesAndVideo() throws Exception {
        fetchSettings();
        // With this dictionaryPlus value, the word screen gains English and German tabs beside
        // Examples and Video, six tabs in all.
        prefs.edit().putString("dictionaryPlus", "fr-en+fr-de+fa-en").commit();
        Cursor c = new DBHelper(ctx).getReadableDatabase().rawQuery("SELECT _id FROM word WHERE name='chat'", null);
        c.moveToFirst();
        String id = c.getString(0);
        c.close();
        WordActivity w = Robolectric.buildActivity(WordActivity.class,
                new Intent(ctx, WordActivity.class).putExtra("id", id)).setup().get();
        TabLayout tabs = w.findViewById(R.id.tabs);
        // Online tabs arrive in the background, so the test waits for all six before reading their
        // titles.
        waitFor(() -> tabs.getTabCount() == 6);
        assertEquals("English", tabs.getTabAt(1).getText());
        assertEquals("German", tabs.getTabAt(2).getText());
        assertEquals("Examples", tabs.getTabAt(4).getText());
        assertEquals("Video", tabs.getTabAt(5).getText());
        tabs.getTabAt(1).select();
        waitFor(() -> shows(w, "cat") && shows(w, "kitty"));
        tabs.getTabAt(2).select();
        waitFor(() -> shows(w, "Katze") && shows(w, "Kater"));
        tabs.getTabAt(4).select();
        waitFor(() -> shows(w, "Le chat dort sur le lit.") && shows(w, "گربه روی تخت می‌خوابد."));
        tabs.getTabAt(5).select();
        waitFor(() -> shows(w, "Video chatClip001 from 12 s: tap to watch"));
    }

    @Test
    public void translatorTranslatesBothWaysAndRefusesAnEmptyText() throws Exception {
        fetchSettings();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_translator));
        TranslatorActivity t = Robolectric.buildActivity(TranslatorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        EditText text = t.findViewById(R.id.translatorEditText);
        // Blank text shows a message and starts no activity.
        text.setText("  ");
        t.findViewById(R.id.translateButton).performClick();
        waitFor(() -> shows(t, "Type a text first"));
        assertNull(shadowOf(t).getNextStartedActivity());

        text.setText("bonne nuit");
        t.findViewById(R.id.translateButton).performClick();
        translate(shadowOf(t).getNextStartedActivity(), "شب بخیر");
        text.setText("سلام");
        // translate1to0 reverses the direction, so the second text is translated into the other
        // language.
        t.findViewById(R.id.translate1to0).performClick();
        t.findViewById(R.id.translateButton).performClick();
        translate(shadowOf(t).getNextStartedActivity(), "bonjour");
    }
}
