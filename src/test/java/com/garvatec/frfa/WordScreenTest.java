/*
 * Tests WordActivity, the word page. The tests open it from search or by id, check the
 * translations and notes tabs, and follow favourites into preferences, the collection screen and
 * the home favourite card. They also cover the history bar, speech through TextToSpeech or a
 * MediaPlayer stream, and the copy, share and back-to-home buttons. waitFor waits out the
 * activity's background work by idling the main looper and sleeping in rounds; SearchTest uses it
 * too. A few tests swap the AsyncTask executor so they can run that work inline or hold it back.
 */
package com.garvatec.frfa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WordScreenTest {
    Context ctx = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    /**
     * Polls up to 1000 rounds of idle plus a 20 ms sleep, about 20 s, and stops early once the
     * condition holds; the final assert fails the test if it never did.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first column of the first row as a string; an empty result makes getString
     * throw.
     */
    String query(String sql) {
        Cursor c = new DBHelper(ctx).getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    String id(String name) {
        return String.valueOf(SearchTest.id(name));
    }

    /**
     * The id goes in as a string, the same form the app's own intents carry.
     */
    static Intent wordIntent(Context ctx, String id) {
        return new Intent(ctx, WordActivity.class).putExtra("id", id);
    }

    static ActivityController<WordActivity> start(Intent intent) throws Exception {
        ActivityController<WordActivity> c = Robolectric.buildActivity(WordActivity.class, intent).setup();
        WordActivity a = c.get();
        // Ready means the options menu exists, the history bar has at least one entry, and the
        // first pager page, which the pager tags f0, is attached.
        waitFor(() -> a.menu != null && bar(a).getChildCount() > 0 && a.getSupportFragmentManager().findFragmentByTag("f0") != null);
        return c;
    }

    static WordActivity open(String name) throws Exception {
        return start(wordIntent(RuntimeEnvironment.getApplication(), String.valueOf(SearchTest.id(name)))).get();
    }

    static LinearLayout bar(WordActivity a) {
        return a.findViewById(R.id.historyBar);
    }

    /**
     * Suits pages whose root view is a ListView, such as the translations page f0.
     */
    static ListView page(WordActivity a, String tag) {
        return (ListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void searchOpensWordWithTranslationsAndNotesPages() throws Exception {
        HomeActivity home = HomeScreenTest.start(new Intent());
        SearchTest.type(home, "chat");
        SearchTest.tap(home, SearchTest.id("chat"));

        WordActivity a = start(shadowOf(home).getNextStartedActivity()).get();
        assertEquals("chat", ((TextView) a.findViewById(R.id.WordTextView)).getText().toString());
        assertEquals("[ʃa]", ((TextView) a.findViewById(R.id.TranscriptionTextView)).getText().toString());
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals("Persian", tabs.getTabAt(0).getText());
        assertEquals("Notes", tabs.getTabAt(1).getText());
        ListView translations = page(a, "f0");
        // Each translation row shows the name in text1 and the category in text2, both taken from
        // the word's arrays at the same index.
        assertTrue(translations.getCount() >= 2);
        View first = translations.getAdapter().getView(0, null, translations);
        assertEquals(a.word.translationName[0], ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(a.word.catName[0], ((TextView) first.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void tappingTranslationOpensThatWord() throws Exception {
        WordActivity a = open("chat");
        ListView translations = page(a, "f0");
        // Clicking row 1 opens the word of the second translation, which is then checked by name
        // and by translationID[1].
        translations.performItemClick(translations.getAdapter().getView(1, null, translations), 1, 1);
        WordActivity b = start(shadowOf(a).getNextStartedActivity()).get();
        assertEquals(a.word.translationName[1], ((TextView) b.findViewById(R.id.WordTextView)).getText().toString());
        assertEquals(a.word.translationID[1], b.wordID);
    }

    static WordActivity toggleFav(WordActivity a) throws Exception {
        // The button is disabled while the change is handled, and the test treats the change as
        // stored once the button is enabled again.
        a.onOptionsItemSelected(a.menu.findItem(R.id.wordFavButton));
        waitFor(() -> a.wordFavButton.isEnabled());
        return a;
    }

    @Test
    public void favouriteShowsInCollection() throws Exception {
        ActivityController<CollectionActivity> c = Robolectric.buildActivity(CollectionActivity.class).setup();
        // With no favourites yet, the empty-collection text shows.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.emptyCollectionTextView).getVisibility());

        WordActivity a = toggleFav(open("chat"));
        assertEquals("1", query("SELECT isFav FROM word WHERE name='chat'"));
        assertEquals(R.drawable.ic_favorite_white_24dp, shadowOf(a.wordFavButton.getIcon()).getCreatedFromResId());
        assertEquals("chat", prefs.getString("favWordName", ""));
        assertEquals(id("chat"), prefs.getString("favWordID", ""));

        // Pause and resume make the collection load again, so it picks up the new favourite.
        c.pause().resume();
        ListView list = c.get().findViewById(R.id.collectionListView);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("chat", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().contains(a.word.translationName[0]));
        assertEquals(View.GONE, c.get().findViewById(R.id.emptyCollectionTextView).getVisibility());
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        assertEquals(id("chat"), shadowOf(c.get()).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void removingFavouriteCountsDownAndKeepsFeaturedAmongFavourites() throws Exception {
        WordActivity chat = toggleFav(open("chat"));
        WordActivity ecole = toggleFav(open("école"));
        // With two favourites the count is 2, and the featured one is the latest, école.
        assertEquals(2, prefs.getInt("favCount", -1));
        assertEquals("école", prefs.getString("favWordName", ""));
        // Removing école counts down to 1 and moves the featured fields to the remaining
        // favourite, chat; removing chat then reaches 0 and shows the border icon.
        toggleFav(ecole);
        assertEquals(1, prefs.getInt("favCount", -1));
        assertEquals("0", query("SELECT isFav FROM word WHERE name='école'"));
        assertEquals("chat", prefs.getString("favWordName", ""));
        assertEquals(id("chat"), prefs.getString("favWordID", ""));
        toggleFav(chat);
        assertEquals(0, prefs.getInt("favCount", -1));
        assertEquals(R.drawable.ic_favorite_border_white_24dp, shadowOf(chat.wordFavButton.getIcon()).getCreatedFromResId());
    }

    /**
     * Starts a new home screen on each call, so the card reflects the favourites stored at that
     * moment.
     */
    static int homeFavCard() {
        return HomeScreenTest.start(new Intent()).getSupportFragmentManager().findFragmentById(R.id.fm).getView()
                .findViewById(R.id.favCard).getVisibility();
    }

    @Test
    public void homeFavouriteCardGoesWithTheLastFavourite() throws Exception {
        WordActivity chat = toggleFav(open("chat"));
        assertEquals(View.VISIBLE, homeFavCard());
        toggleFav(chat);
        assertEquals(View.GONE, homeFavCard());
    }

    @Test
    public void noteIsKeptAfterReopening() throws Exception {
        ActivityController<WordActivity> c = start(wordIntent(ctx, id("chat")));
        ((androidx.viewpager2.widget.ViewPager2) c.get().findViewById(R.id.container)).setCurrentItem(1, false);
        waitFor(() -> c.get().getSupportFragmentManager().findFragmentByTag("f1") != null);
        Fragment notes = c.get().getSupportFragmentManager().findFragmentByTag("f1");
        ((EditText) notes.getView()).setText("a pet");
        // Pause, stop and destroy give the first activity its chance to store the note before a
        // new one reads it.
        c.pause().stop().destroy();

        WordActivity again = open("chat");
        again.<androidx.viewpager2.widget.ViewPager2>findViewById(R.id.container).setCurrentItem(1, false);
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("f1") != null);
        assertEquals("a pet", ((EditText) again.getSupportFragmentManager().findFragmentByTag("f1").getView()).getText().toString());
    }

    static String barText(WordActivity a, int i) {
        return ((TextView) bar(a).getChildAt(i)).getText().toString();
    }

    @Test
    public void historyBarListsWordsNewestFirstWithoutDuplicates() throws Exception {
        // After opening chat and then école, the bar lists the newest first, and historyWordName
        // holds the latest.
        open("chat");
        WordActivity ecole = open("école");
        assertEquals(2, bar(ecole).getChildCount());
        assertEquals("école", barText(ecole, 0));
        assertEquals("chat", barText(ecole, 1));
        assertEquals("école", prefs.getString("historyWordName", ""));
        // Reopening chat moves it to the front instead of adding a second chat, so there are still
        // 2 entries.
        WordActivity chat = open("chat");
        assertEquals(2, bar(chat).getChildCount());
        assertEquals("chat", barText(chat, 0));
        assertEquals("école", barText(chat, 1));
        // Child 1 is now école, and clicking it starts WordActivity with école's id.
        bar(chat).getChildAt(1).performClick();
        assertEquals(id("école"), shadowOf(chat).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void speakUsesTextToSpeechInTheWordsLocale() throws Exception {
        // Sets locale0String to fr and makes Locale.FRANCE available to the shadow speech engine,
        // so speaking can start.
        prefs.edit().putString("locale0String", "fr").commit();
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        WordActivity a = open("chat");
        a.onOptionsItemSelected(a.menu.findItem(R.id.wordSpeakButton));
        assertEquals("chat", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    /** Players made from now on fail on a call in the wrong state; their stream prepares only once served. */
    static List<MediaPlayer> streamPlayers(AtomicBoolean served) {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // ASSERT makes a call in the wrong state throw, so a second prepare or a start before
            // prepare fails the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> served.get() ? new ShadowMediaPlayer.MediaInfo() : null);
        return players;
    }

    @Test
    public void speechStreamThatFailsToPrepareIsPreparedAgainAtTheNextTap() throws Exception {
        AtomicBoolean served = new AtomicBoolean();
        List<MediaPlayer> players = streamPlayers(served);
        WordActivity a = open("chat");
        // Runs AsyncTask work inline on the calling thread, so each tap's task finishes before
        // idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        a.onOptionsItemSelected(a.menu.findItem(R.id.wordSpeakButton));
        // The first tap finds the stream unserved, so preparing fails; after serving it, a second
        // tap must bring the first player to playing.
        shadowOf(Looper.getMainLooper()).idle();
        served.set(true);
        a.onOptionsItemSelected(a.menu.findItem(R.id.wordSpeakButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void favouriteToggledJustBeforeLeavingIsStored() throws Exception {
        WordActivity a = open("chat");
        List<Runnable> queued = new ArrayList<>();
        // Holds each AsyncTask instead of running it, so the save is still pending when finish()
        // is called.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        a.onOptionsItemSelected(a.menu.findItem(R.id.wordFavButton));
        a.finish();
        // Running the held tasks after finish must still store isFav, even though the activity is
        // already finishing.
        queued.forEach(Runnable::run);
        assertEquals("1", query("SELECT isFav FROM word WHERE name='chat'"));
    }

    @Test
    public void copyShareAndButtonsBackHome() throws Exception {
        WordActivity a = open("chat");
        // Copy puts the word name alone on the clipboard.
        a.onOptionsItemSelected(a.menu.findItem(R.id.wordCopyButton));
        ClipboardManager cb = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("chat", cb.getPrimaryClip().getItemAt(0).getText().toString());

        a.onOptionsItemSelected(a.menu.findItem(R.id.shareWordButton));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with the word, a colon and the first translation, with no space
        // between them.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("chat:" + a.word.translationName[0]));

        // The search button sends the word name back as wordName, and the online sources button
        // sends onlineWordName to HomeActivity.
        a.findViewById(R.id.fabSearchWA10).performClick();
        assertEquals("chat", shadowOf(a).getNextStartedActivity().getStringExtra("wordName"));
        a.findViewById(R.id.onlineSourcesButton1).performClick();
        Intent online = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("chat", online.getStringExtra("onlineWordName"));
    }
}
