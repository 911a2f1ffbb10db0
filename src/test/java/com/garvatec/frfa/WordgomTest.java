/*
 * Robolectric tests that drive the Wordgom activity through its views and check the game state it
 * keeps in the WordgomPrefs preferences. Each test opens the activity through open(), then types
 * and submits guesses and reads the letter grid, view visibility and text through the helpers. The
 * preferences outlive an activity, so a test can seed a game before opening, or destroy and reopen
 * the activity to see a game restored. Idling the main looper both runs posted work and moves the
 * clock, which is how the countdown and lock timer are advanced.
 */
package com.garvatec.frfa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WordgomTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The store the activity saves its game to: tests read targetWord and the lock flags after
     * actions, or seed a target before open().
     */
    SharedPreferences game = ctx.getSharedPreferences("WordgomPrefs", Context.MODE_PRIVATE);
    ActivityController<Wordgom> controller;
    Wordgom g;

    void open() {
        open(HomeScreenTest.fromDrawer(R.id.nav_duoword));
    }

    void open(Intent fromDrawer) {
        controller = Robolectric.buildActivity(Wordgom.class, fromDrawer).setup();
        g = controller.get();
        // Runs tasks posted during setup and moves the clock two seconds, so views reach their
        // settled state before a test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    void guess(String word) {
        ((EditText) g.findViewById(R.id.guessInput)).setText(word);
        g.findViewById(R.id.submitButton).performClick();
    }

    TextView box(int row, int col) {
        // The grid's children run row by row, five to a row, so row 1, column 2 is child 7.
        return (TextView) ((GridLayout) g.findViewById(R.id.letterGrid)).getChildAt(row * 5 + col);
    }

    int shown(int id) {
        return g.findViewById(id).getVisibility();
    }

    String text(int id) {
        return ((TextView) g.findViewById(id)).getText().toString();
    }

    // the box's background is the drawable with this id
    boolean colour(TextView box, int drawable) {
        // Each getDrawable call gives a new Drawable, so backgrounds are matched by the constant
        // state shared by drawables from one resource, not by identity.
        return box.getBackground().getConstantState() == g.getDrawable(drawable).getConstantState();
    }

    @Test
    public void frenchGameRefusesRestoresAndEndsAfterSixWrongWords() {
        open();
        g.findViewById(R.id.lang0Button).performClick();
        String target = game.getString("targetWord", "");
        assertEquals(5, target.length());
        assertEquals(View.GONE, shown(R.id.lang0Button));
        assertTrue(game.getBoolean("lang0Locked", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, shown(R.id.timerTextView));
        // The lock countdown starts at five minutes, so two idle seconds leave 04:58.
        assertEquals("04:58", text(R.id.timerTextView));

        guess("chat");
        assertEquals(ctx.getString(R.string.incorrect_word_length), ShadowToast.getTextOfLatestToast());
        guess("zzzzz");
        assertEquals(ctx.getString(R.string.not_in_word_list), ShadowToast.getTextOfLatestToast());
        // Neither rejected guess writes any letter into the grid.
        assertEquals("", box(0, 0).getText().toString());

        Cursor c = new DBHelper(ctx).getReadableDatabase().rawQuery("SELECT name FROM word WHERE langId=0 AND length(name)=5"
                + " AND name<>? LIMIT 6", new String[]{target.toLowerCase(Locale.FRENCH)});
        // Up to six valid five-letter French words other than the target, taken from the app's own
        // database so each is accepted but wrong: the first is guessed now and the other five
        // after the reopen, making six wrong guesses.
        c.moveToFirst();
        String first = c.getString(0).toUpperCase(Locale.FRENCH);
        guess(first);
        for (int i = 0; i < 5; i++) {
            assertEquals(String.valueOf(first.charAt(i)), box(0, i).getText().toString());
        }

        controller.pause().stop().destroy();
        open();
        // The reopened activity restores the first row from preferences and leaves the second row
        // empty.
        assertEquals(first.substring(0, 1), box(0, 0).getText().toString());
        assertEquals("", box(1, 0).getText().toString());
        assertEquals(View.GONE, shown(R.id.lang0Button));
        while (c.moveToNext()) guess(c.getString(0));
        c.close();
        assertEquals(View.VISIBLE, shown(R.id.targetWordTV));
        assertEquals(target, text(R.id.targetWordTV));
        assertEquals(View.GONE, shown(R.id.guessInput));
    }

    @Test
    public void lettersColouredEachOnItsOwnAndRightWordWins() {
        // PORTE against VERRE: the second R is "wrong place" though PORTE's one R is already matched
        game.edit().putString("targetWord", "PORTE").putInt("targetLang", 0).putString("translationNames", "در").commit();
        // The target is seeded before open, so the activity resumes a game on PORTE instead of
        // choosing a word.
        open();
        guess("verre");
        // VERRE against PORTE: V is absent, the first E is also wrong place though the last box
        // already matches PORTE's E, and the first R and the last E are correct.
        int[] expected = {R.drawable.letter_box_wrong, R.drawable.letter_box_wrong_position, R.drawable.letter_box_correct,
                R.drawable.letter_box_wrong_position, R.drawable.letter_box_correct};
        for (int i = 0; i < 5; i++) assertTrue(colour(box(0, i), expected[i]));
        guess("porte");
        // A win reveals the target, hides the submit button and brings the language buttons back.
        assertEquals("PORTE", text(R.id.targetWordTV));
        assertEquals(View.GONE, shown(R.id.submitButton));
        assertEquals(View.VISIBLE, shown(R.id.lang0Button));
    }

    @Test
    public void lockTimerExpiryUnlocksBothLanguages() {
        open();
        g.findViewById(R.id.lang1Button).performClick();
        assertTrue(game.getBoolean("lang1Locked", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // After five minutes the lock ends: the flag is cleared and timerStartTime reset to 0.
        assertFalse(game.getBoolean("lang1Locked", true));
        assertEquals(0, game.getLong("timerStartTime", -1));
        assertEquals(View.GONE, shown(R.id.timerTextView));
        // the game going on keeps both languages hidden until it ends
        assertEquals(View.GONE, shown(R.id.lang0Button));
        // Guessing the stored target ends the game, which shows the language buttons again.
        guess(game.getString("targetWord", ""));
        assertTrue(g.findViewById(R.id.lang0Button).isEnabled() && g.findViewById(R.id.lang1Button).isEnabled());
        assertEquals(View.VISIBLE, shown(R.id.lang1Button));
    }

    @Test
    public void hintHiddenWithoutFillAndGivenToPremium() {
        open();
        g.findViewById(R.id.lang0Button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With no ad ever filling, the hint button stays invisible and the ad bar gone.
        assertEquals(View.INVISIBLE, shown(R.id.hintButton));
        assertEquals(View.GONE, shown(R.id.adBar));

        // HomeActivity stores the unpaid state of the billing stand-in; the premium user's is set after it.
        Intent fromDrawer = HomeScreenTest.fromDrawer(R.id.nav_duoword);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("isPremium", true).commit();
        open(fromDrawer);
        assertEquals(View.VISIBLE, shown(R.id.hintButton));
        g.findViewById(R.id.hintButton).performClick();
        String hint = game.getString("translationNames", "").split(",")[0];
        // The hint shows the first comma-separated translation after a leading space.
        assertEquals(" " + hint, text(R.id.translationsTV));
    }
}
