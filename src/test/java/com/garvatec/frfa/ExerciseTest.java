/*
 * Drives the exercise screen through whole quiz rounds in Robolectric. Rounds are started from the
 * start or again buttons, and answers are picked by clicking option cards. The menu's hearts, the
 * question counter and the final report are then checked. Every helper reads the field ex, so open
 * or the speech test's own build must run first. Questions load in the background, so startRound
 * polls the progress bar while idling the main looper.
 */
package com.garvatec.frfa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    ExerciseActivity ex;
    /**
     * Index 0 is a placeholder, so option numbers 1 to 6, as held in theAnswer, index the card and
     * text IDs directly.
     */
    int[] cards = {0, R.id.op1_card_view, R.id.op2_card_view, R.id.op3_card_view, R.id.op4_card_view,
            R.id.op5_card_view, R.id.op6_card_view};
    int[] texts = {0, R.id.op1WordTextView, R.id.op2WordTextView, R.id.op3WordTextView, R.id.op4WordTextView,
            R.id.op5WordTextView, R.id.op6WordTextView};

    // speech goes to the local engine (no streaming player under test)
    void open() {
        // commit writes at once, so both languages are stored before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("locale0String", "fr").putString("locale1String", "fa").commit();
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fa", "IR"));
        ex = Robolectric.buildActivity(ExerciseActivity.class, HomeScreenTest.fromDrawer(R.id.nav_exercise)).setup().get();
    }

    void startRound(int button) throws Exception {
        ex.findViewById(button).performClick();
        // Polls up to 1000 times with 20 ms sleeps, about 20 seconds, until the progress bar is
        // gone; the assertion then fails if the quiz card is not showing.
        for (int i = 0; i < 1000 && ex.findViewById(R.id.exProgressBar).getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, ex.findViewById(R.id.ex_card_view).getVisibility());
    }

    String text(int id) {
        return ((TextView) ex.findViewById(id)).getText().toString();
    }

    int pick(int option) {
        ex.findViewById(cards[option]).performClick();
        return ((ColorDrawable) ex.findViewById(cards[option]).getBackground()).getColor();
    }

    boolean heartFull(Menu menu, int item) {
        // A heart counts as full when its icon shares the constant state of the full-heart
        // drawable.
        return menu.findItem(item).getIcon().getConstantState()
                == ex.getDrawable(R.drawable.ic_favorite_white_24dp).getConstantState();
    }

    Menu menu() throws Exception {
        Field f = ExerciseActivity.class.getDeclaredField("menu");
        f.setAccessible(true);
        return (Menu) f.get(ex);
    }

    void answerRestRight() {
        // Each right pick is followed by two seconds of looper time so the quiz can move on; the
        // loop ends once the report card appears.
        while (ex.findViewById(R.id.rep_card_view).getVisibility() != View.VISIBLE) {
            pick(ex.theAnswer);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    @Test
    public void roundFromStartToReportAgainAndWord() throws Exception {
        open();
        assertFalse(ex.findViewById(R.id.radioFav).isEnabled());
        startRound(R.id.startButton);
        int n = ex.questionCount;
        assertTrue(n > 0 && n <= 10);
        assertEquals("1/" + n, text(R.id.currentQuestionTV));
        assertEquals(ex.ques.get(0).qWord, text(R.id.exWordTextView));
        assertEquals(ex.ques.get(0).qMeaning, text(texts[ex.theAnswer]));
        for (int i = 1; i <= 6; i++) assertFalse(text(texts[i]).isEmpty());
        for (ExerciseActivity.Ques q : ex.ques) {
            assertFalse(Arrays.asList(ex.optionsList0).contains(q.qMeaning) || Arrays.asList(ex.optionsList1).contains(q.qMeaning));
        }

        Menu menu = menu();
        assertTrue(heartFull(menu, R.id.can1ImageView));
        // theAnswer % 6 + 1 is always another option: answer 6 gives 1, answer 3 gives 4. A wrong
        // pick colours the card colorPrimary and empties the first heart.
        assertEquals(ex.getColor(R.color.colorPrimary), pick(ex.theAnswer % 6 + 1));
        assertFalse(heartFull(menu, R.id.can1ImageView));
        assertTrue(heartFull(menu, R.id.can2ImageView));
        assertEquals(ex.getColor(R.color.greenExercise), pick(ex.theAnswer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With a single question, the counter stays at 1/1 after the right answer.
        assertEquals(n > 1 ? "2/" + n : "1/1", text(R.id.currentQuestionTV));
        answerRestRight();
        assertEquals(n + "/" + n, text(R.id.repText));

        ListView list = ex.findViewById(R.id.questionsListView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent word = shadowOf(ex).getNextStartedActivity();
        assertEquals(WordActivity.class.getName(), word.getComponent().getClassName());
        assertEquals(ex.ques.get(0).getID(), word.getStringExtra("id"));

        // The again icon starts a fresh round: report hidden, counter back to 1, hearts refilled.
        startRound(R.id.againIcon);
        assertEquals(View.INVISIBLE, ex.findViewById(R.id.rep_card_view).getVisibility());
        assertEquals("1/" + ex.questionCount, text(R.id.currentQuestionTV));
        assertTrue(heartFull(menu, R.id.can1ImageView));
    }

    @Test
    public void thirdMistakeMovesOnAndReportCountsRightAnswersOnly() throws Exception {
        open();
        startRound(R.id.startButton);
        int n = ex.questionCount;
        int wrong = ex.theAnswer % 6 + 1;
        pick(wrong);
        pick(wrong);
        // Two mistakes do not move the quiz on, even after two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1/" + n, text(R.id.currentQuestionTV));
        // The third mistake empties the third heart and moves the quiz on. A right pick made
        // during that change is not counted, so the report shows one fewer than n.
        pick(wrong);
        Menu menu = menu();
        assertFalse(heartFull(menu, R.id.can3ImageView));
        pick(ex.theAnswer); // ignored while the quiz moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        answerRestRight();
        assertEquals((n - 1) + "/" + n, text(R.id.repText));
    }

    @Test
    public void favouritesModeOffersOnlyLanguagesWithFavourites() throws Exception {
        // With only "maison" marked as a favourite, favourites mode enables the first language
        // alone, and the round asks that word.
        WordScreenTest.toggleFav(WordScreenTest.open("maison"));
        open();
        ex.findViewById(R.id.radioFav).performClick();
        assertTrue(ex.findViewById(R.id.radio0).isEnabled());
        assertFalse(ex.findViewById(R.id.radio1).isEnabled());
        ex.findViewById(R.id.radio0).performClick();
        startRound(R.id.startButton);
        assertEquals("maison", text(R.id.exWordTextView));
    }

    @Test
    public void favouritesOfTooFewTranslationsStartNothing() throws Exception {
        // A lone favourite "chat" gives too few translations for a round, so loading ends with the
        // report card and start button shown.
        WordScreenTest.toggleFav(WordScreenTest.open("chat"));
        open();
        ex.findViewById(R.id.radioFav).performClick();
        ex.findViewById(R.id.startButton).performClick();
        WordScreenTest.waitFor(() -> ex.findViewById(R.id.exProgressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, ex.findViewById(R.id.rep_card_view).getVisibility());
        assertEquals(View.VISIBLE, ex.findViewById(R.id.startButton).getVisibility());
    }

    @Test
    public void speechStreamThatFailsToPrepareIsPreparedAgainForTheNextWord() throws Exception {
        // open is not called here, so no local speech languages are set up; AsyncTasks run inline,
        // and served stays false while the first word's stream prepares.
        AtomicBoolean served = new AtomicBoolean();
        List<MediaPlayer> players = WordScreenTest.streamPlayers(served);
        ex = Robolectric.buildActivity(ExerciseActivity.class, HomeScreenTest.fromDrawer(R.id.nav_exercise)).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startRound(R.id.startButton);
        pick(ex.theAnswer);
        shadowOf(Looper.getMainLooper()).idle();
        // Serving is switched on only after that first prepare, so the next word's speech must
        // prepare the same player again before it can play.
        served.set(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
    }
}
