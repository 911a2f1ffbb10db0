/*
 * Checks the home screen's word search on the bundled database. Queries come from text typed into
 * the toolbar SearchView, from process-text, from paste, and from wordName or search intents. The
 * tests check the rows each query produces, where a tap leads, and WordRepo's rules for prefix
 * matching, accent folding, the online table and random words. Keyword result lists end with the
 * ids 999999 and 1000000 instead of words. Tapping the first reruns the search with accents
 * folded, and tapping the second opens the online lookup page. The helpers id, type, rows and tap
 * are also used by the other screen tests.
 */
package com.garvatec.frfa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Opens a new DBHelper on each call; what it writes is seen by the app, which uses the same
     * helper on the same application context.
     */
    static SQLiteDatabase db() {
        return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * moveToFirst is not checked, so a name absent from the word table makes getLong throw.
     */
    static long id(String name) {
        Cursor c = db().rawQuery("SELECT _id FROM word WHERE name = ?", new String[]{name});
        c.moveToFirst();
        return c.getLong(0);
    }

    /**
     * Expands the search action first so its SearchView is active, then sets the query without
     * submitting, the same path that typing takes.
     */
    static void type(HomeActivity home, String text) {
        MenuItem search = home.menu.findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, false);
    }

    /** Names of the rows the list shows; the two extra rows as their ids. */
    static List<String> rows(Cursor c) {
        List<String> rows = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            long id = c.getLong(c.getColumnIndexOrThrow("_id"));
            // Ids from 999999 up are the extra rows, whose name column is not used; the accent row
            // therefore comes out as "999999".
            rows.add(id >= 999999 ? String.valueOf(id) : c.getString(c.getColumnIndexOrThrow("name")));
        }
        return rows;
    }

    static List<String> rows(HomeActivity home) {
        // Reads the cursor the adapter holds at that moment, so the result reflects the latest
        // query.
        return rows(((CustomAdapter) home.listView.getAdapter()).getCursor());
    }

    static void tap(HomeActivity home, long id) {
        ListView list = home.listView;
        ListAdapter adapter = list.getAdapter();
        // Scans every position and clicks each one whose item id matches, passing a freshly made
        // row view because performItemClick needs one.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == id) list.performItemClick(adapter.getView(i, null, list), i, id);
        }
    }

    @Test
    public void typingListsPrefixMatchesAndTapOpensWord() {
        HomeActivity home = HomeScreenTest.start(new Intent());
        type(home, "ch");
        assertEquals(View.VISIBLE, home.listView.getVisibility());
        List<String> rows = rows(home);
        assertTrue(rows.containsAll(Arrays.asList("chat", "chien", "château", "chercher")));
        // The accent row and the online row come after all the matches.
        assertEquals(Arrays.asList("999999", "1000000"), rows.subList(rows.size() - 2, rows.size()));
        for (String name : rows.subList(0, rows.size() - 2)) assertTrue(name, name.startsWith("ch"));
        // Keeps the current cursor, because a new query must close the one it replaces.
        Cursor shown = home.customAdapter.getCursor();
        type(home, "cha");
        assertTrue(shown.isClosed());

        tap(home, id("chat"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), next.getComponent().getClassName());
        // The word id travels as a string extra, not as a long.
        assertEquals(String.valueOf(id("chat")), next.getStringExtra("id"));
    }

    @Test
    public void blankQueryListsHistoryNewestFirst() {
        // Inserts chat and then école, so newest first means école before chat.
        db().execSQL("INSERT INTO history (wordID) VALUES (?), (?)", new Object[]{id("chat"), id("école")});
        HomeActivity home = HomeScreenTest.start(new Intent());
        // Typing something first makes clearing the query a text change, so the blank-query path
        // runs.
        type(home, "ch");
        type(home, "");
        assertEquals(Arrays.asList("école", "chat"), rows(home));
    }

    @Test
    public void accentRowFindsAccentedWord() throws Exception {
        HomeActivity home = HomeScreenTest.start(new Intent());
        // Without its accent, ecole has no plain prefix match, so only the two extra rows appear.
        type(home, "ecole");
        assertEquals(Arrays.asList("999999", "1000000"), rows(home));
        // The folded results arrive after the tap, so the check waits for them.
        tap(home, 999999);
        WordScreenTest.waitFor(() -> rows(home).contains("école"));
        assertEquals("école", rows(home).get(0));
    }

    @Test
    public void processTextStartShowsItsRows() {
        // A PROCESS_TEXT start searches its text at once, with no typing.
        HomeActivity home = HomeScreenTest.start(new Intent(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "chat"));
        assertEquals(View.VISIBLE, home.listView.getVisibility());
        assertEquals(Arrays.asList("chat", "999999", "1000000"), rows(home));
    }

    @Test
    public void pasteWordNameExtraAndSearchIntentSearchTheirText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("word", "chien"));
        HomeActivity home = HomeScreenTest.start(new Intent());
        // The paste item shows because the clipboard already holds text when the screen starts.
        assertTrue(home.pasteButton.isVisible());
        home.onOptionsItemSelected(home.pasteButton);
        assertEquals("chien", rows(home).get(0));

        // onNewIntent with a wordName extra searches that name on the screen that is already
        // running.
        home.onNewIntent(new Intent().putExtra("wordName", "école"));
        assertEquals(Arrays.asList("école", "999999", "1000000"), rows(home));

        home.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "chat"));
        assertEquals(Arrays.asList("chat", "999999", "1000000"), rows(home));
    }

    @Test
    public void wordWithNoMatchGetsOnlineRow() {
        HomeActivity home = HomeScreenTest.start(new Intent());
        // Text found in neither language's words yields only the extra rows.
        type(home, "سلامت");
        assertEquals(Arrays.asList("999999", "1000000"), rows(home));
        tap(home, 1000000);
        // Runs the queued fragment transaction so that the online page is attached before it is
        // read.
        shadowOf(getMainLooper()).idle();
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.fm);
        assertTrue(page instanceof FirstFragment);
        assertEquals("سلامت", page.getArguments().getString("wordName"));
        assertEquals(1, page.getArguments().getInt("languageID"));
        assertEquals("سلامت", home.getTitle().toString());
    }

    @Test
    public void repositoryRules() {
        WordRepo repo = new WordRepo(RuntimeEnvironment.getApplication());
        // Prefix match in both languages, the exact match first; no online row offline.
        assertEquals(Arrays.asList("chat", "999999"), rows(repo.getWordListByKeyword("chat", false)));
        // The exact match comes before the longer words that start with it.
        assertEquals(Arrays.asList("در", "درس", "دروازه", "999999"), rows(repo.getWordListByKeyword("در", false)));
        // Accents folded on both sides.
        assertEquals(Arrays.asList("école", "999999"), rows(repo.getWordListWithoutAccentByKeyword("eco", false)));
        assertEquals(Arrays.asList("école", "999999"), rows(repo.getWordListWithoutAccentByKeyword("éco", false)));
        // Folding turns château into chateau, so the prefix chat also matches it, after the exact
        // chat.
        assertEquals(Arrays.asList("chat", "château", "999999"), rows(repo.getWordListWithoutAccentByKeyword("chat", false)));

        // insertOnline keeps one row per text and language.
        repo.insertOnline("bonsoir", "عصر بخیر", 0);
        repo.insertOnline("bonsoir", "عصر بخیر", 0);
        repo.insertOnline("bonsoir", "bonsoir", 1);
        Cursor online = db().rawQuery("SELECT languageID FROM online WHERE text = 'bonsoir'", null);
        assertEquals(2, online.getCount());
    }

    @Test
    public void randomWordIsFiveLettersAndTheirTranslations() {
        WordRepo repo = new WordRepo(RuntimeEnvironment.getApplication());
        // Runs once for each language id, 0 and 1.
        for (int langId = 0; langId < 2; langId++) {
            String random = repo.randomWord(langId);
            // randomWord returns the five-letter name followed directly by its translations joined
            // by commas; for example, abcdeX,Y splits into abcde and {X, Y}.
            String name = random.substring(0, 5);
            assertTrue(random, repo.isWordInDB(name, langId));
            // The name must exist only under its own language.
            assertFalse(repo.isWordInDB(name, 1 - langId));
            Word word = repo.getWordById((int) id(name));
            // Sets compare the translations without regard to order or duplicates.
            assertEquals(new HashSet<>(Arrays.asList(word.translationName)),
                    new HashSet<>(Arrays.asList(random.substring(5).split(","))));
        }
    }
}
