/*
 * Runs a five-letter word-guessing game with six tries, where the player picks one of two
 * languages, each guess is coloured letter by letter against the target, and translations of the
 * target can be revealed as hints. Game state lives in SharedPreferences: the target word, its
 * language, the comma-separated translations, up to six saved guesses, a lock flag per language
 * and the start time of the lock countdown. Starting a new word locks that language's button and
 * runs a five-minute countdown; when the countdown ends, the locks are cleared and the buttons can
 * show again. On creation the stored state is read back, the countdown is resumed or the locks are
 * cleared, and an unfinished game is rebuilt by replaying its saved guesses through the same
 * submit path. For non-premium users with a network, ads are set up after consent, and a watched
 * rewarded video unlocks a hint; premium users get hints directly.
 */
package com.garvatec.frfa;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps all game, timer and ad state in fields, and mirrors the persistent part in
 * SharedPreferences under the keys below.
 */
public class Wordgom extends AppCompatActivity {

    private static final String PREFS_NAME = "WordgomPrefs";
    /**
     * Keys guess1 to guess6 hold one saved guess per row; submitGuess builds the key as "guess"
     * plus the already incremented row, so row 0 lands in guess1 and matches these names.
     */
    private static final String GUESS_1 = "guess1";
    private static final String GUESS_2 = "guess2";
    private static final String GUESS_3 = "guess3";
    private static final String GUESS_4 = "guess4";
    private static final String GUESS_5 = "guess5";
    private static final String GUESS_6 = "guess6";
    private static final String TARGET_WORD = "targetWord";
    private static final String TARGET_LANG = "targetLang";
    private static final String TRANSLATION_NAMES = "translationNames";
    /**
     * True while that language's button is locked by a running countdown; updateUI hides a locked
     * button.
     */
    private static final String LANG0_LOCKED = "lang0Locked";
    private static final String LANG1_LOCKED = "lang1Locked";
    /**
     * Wall-clock start of the lock countdown in milliseconds; 0 means no countdown, and
     * unlockButtons writes 0 back.
     */
    private static final String TIMER_START_TIME = "timerStartTime";
    private static final String CURRENT_HINT_ID = "currentHintID";

    private static final int WORD_LENGTH = 5;
    private static final int MAX_TRIES = 6;
    private static final long LOCK_COUNT_TIME = 5 * 60 * 1000; // 5 minutes in milliseconds

    /**
     * Index of the next grid row to fill; it grows by one per accepted guess and initGame resets
     * it to 0.
     */
    private int currentRow = 0;
    private String targetWord;
    private String translationNames;
    private EditText guessInput;
    private ImageView submitButton;
    private Button hintButton;
    private Button lang0Button;
    private Button lang1Button;
    private TextView targetWordTV;
    private TextView translationsTV;
    private TextView timerTextView; // TextView to display the timer
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPreferences;
    private RewardedAd rewardedAd;
    private int currentGameLangID = 0;
    /**
     * Language tag used to upper-case guesses and to lower-case them for the word lookup; it must
     * be set before initGame reads it.
     */
    private String currentGameLangString = "en";
    /**
     * Hint texts split on commas from the part of the stored word after its first five characters;
     * null until a game starts or resumes.
     */
    private String[] translations;
    /**
     * Set when a countdown starts and cleared in its onFinish; it decides whether a new word
     * starts another countdown and whether the timer shows at game end.
     */
    private boolean isTimerRunning = false;
    private ArrayList<String> wordList;

    public static final String TEST_DEVICE_HASHED_ID = "779431813CF6C76FEFF0502B92BED624";
    LinearLayout adBar;
    AdView adView;
    TemplateView templateView;
    /**
     * True while a rewarded ad request is in flight.
     */
    boolean isLoading;
    boolean isAdShown = false;
    LoadNextAd loadNextAd;
    /**
     * Overwritten from the default preferences each time isPremium runs.
     */
    String adOrder = "2";

    private final String TAG = "MainActivity";
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Guards initializeMobileAdsSdk so the SDK set-up runs once per activity instance, even if the
     * consent callback fires again.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);


    /**
     * One TextView per cell, indexed [row][column]; initGame rebuilds it and submitGuess writes
     * into it.
     */
    private TextView[][] letterGrid;
    private int totalHintCount;
    /**
     * Index into translations of the next hint; it equals translations.length once every hint has
     * been shown.
     */
    private int currentHintID = 0;
    private LottieAnimationView confettiLA;

    /**
     * Creation time; submitGuess uses it to skip the win confetti and end-of-game toasts for
     * guesses replayed in the first two seconds.
     */
    private long startupTime;

    /**
     * Wires views and listeners, restores the saved word and language, settles the lock timer,
     * then rebuilds any unfinished game. The order matters: updateUI needs the button references,
     * and initGame needs the language tag that is set here.
     */
    @SuppressLint({"MissingInflatedId", "ResourceType", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordgom);
        startupTime = System.currentTimeMillis();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// Keep screen on

        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        guessInput = findViewById(R.id.guessInput);
        submitButton = findViewById(R.id.submitButton);
        hintButton = findViewById(R.id.hintButton);
        lang0Button = findViewById(R.id.lang0Button);
        lang1Button = findViewById(R.id.lang1Button);
        targetWordTV = findViewById(R.id.targetWordTV);
        translationsTV = findViewById(R.id.translationsTV);
        timerTextView = findViewById(R.id.timerTextView);
        confettiLA = findViewById(R.id.confettiLA);

        // The guess controls stay hidden until a language is picked or initGame restores a game.
        guessInput.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        hintButton.setVisibility(View.INVISIBLE);

        // Ads, consent and rewarded hints apply only to non-premium users with an active network.
        if (!isPremium() && isNetworkConnected()) {
            hintButton.setVisibility(View.INVISIBLE);
            googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
            // gatherConsent reports back through this callback, and the SDK is initialised only if
            // ads may be requested afterwards.
            googleMobileAdsConsentManager.gatherConsent(this, consentError -> {

                if (consentError != null) {
                    // Consent not obtained in current session.
                    Log.w(TAG, String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                }

                // Attempt to initialize the Mobile Ads SDK.
                if (googleMobileAdsConsentManager.canRequestAds()) {
                    initializeMobileAdsSdk();
                }

                if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                    // Regenerate the options menu to include a privacy setting.
                    invalidateOptionsMenu();
                }
            });
            if (rewardedAd != null && !isLoading && googleMobileAdsConsentManager.canRequestAds()) {
                loadRewardedAd();
            }

            adBar = findViewById(R.id.adBar);
            adView = new AdView(this);
            templateView = findViewById(R.id.templateView);
            // A Handler on the main looper builds LoadNextAd from the ad bar and the template view
            // one second after creation.
            Handler handler = new Handler();
            Runnable loadAd = new Runnable() {
                @Override
                public void run() {
                    loadNextAd = new LoadNextAd(3, Wordgom.this, adBar, templateView);
                }
            };
            handler.removeCallbacks(loadAd);
            handler.postDelayed(loadAd, 1000);
        }
        // Premium users see the hint button at once; others see it only after loadRewardedAd finds
        // or loads an ad.
        if (isPremium()) {
            hintButton.setVisibility(View.VISIBLE);
        }

        // On focus the scroll runs in a posted runnable, so it happens after layout.
        guessInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                guessInput.post(() -> guessInput.scrollTo(0, guessInput.getBottom()));
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper-casing with the game language's locale keeps letters comparable with
                // targetWord, which initGame upper-cases the same way.
                String guess = guessInput.getText().toString().toUpperCase(Locale.forLanguageTag(currentGameLangString));
                submitGuess(guess);
            }
        });

        currentHintID = 0;
        // When all hints are used this shows a frown toast; otherwise premium users get the next
        // hint directly and others are offered a rewarded video, whose reward calls showHint.
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No game has set translations yet, so there is nothing to hint.
                if (translations == null) {
                    hintButton.setVisibility(View.INVISIBLE);
                    return;
                }
                totalHintCount = translations.length;
                if (currentHintID == totalHintCount) {
                    Toast.makeText(Wordgom.this, ":(", Toast.LENGTH_LONG).show();
                } else {
                    if (isPremium()) {
                        showHint();
                    } else {
                        new AlertDialog.Builder(Wordgom.this)
                                .setTitle(getResources().getString(R.string.hint))
                                .setMessage(getResources().getString(R.string.watch_video_free_hint))
                                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                                    // Action for 'NO' Button
                                })
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                    // Action for 'Yes' Button
                                    showRewardedVideo();
                                })
                                .show();

                    }
                }
            }
        });

        // Language buttons' events
        lang0Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language tag is set before initGame, which uses it to upper-case the new
                // word.
                currentGameLangString = getResources().getString(R.string.language02letter);
                initGame(0, true);
            }
        });

        lang1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentGameLangString = getResources().getString(R.string.language12letter);
                initGame(1, true);
            }
        });

        // 6x5 letter grid
        letterGrid = new TextView[MAX_TRIES][WORD_LENGTH];

        // Restore state from SharedPreferences
        long timerStartTime = sharedPreferences.getLong(TIMER_START_TIME, 0);
        // An empty stored word means no game was started; a non-empty one is resumed below.
        targetWord = sharedPreferences.getString(TARGET_WORD, "");
        currentGameLangID = sharedPreferences.getInt(TARGET_LANG, 0);
        if (!targetWord.isEmpty()) {
            if (currentGameLangID == 0) {
                currentGameLangString = getResources().getString(R.string.language02letter);
            } else if (currentGameLangID == 1) {
                currentGameLangString = getResources().getString(R.string.language12letter);
            }
        }

        // Start or resume the timer if needed
        long currentTime = System.currentTimeMillis();
        // Resumes the countdown only if it began less than five minutes ago. For example, a start
        // 120000 ms ago is greater than now minus 300000, so the end time, start plus 300000,
        // leaves 180000 ms. A stored 0 or an older start falls through and clears the locks.
        if (timerStartTime > currentTime - LOCK_COUNT_TIME) {
            startTimerFromPreferences(timerStartTime + LOCK_COUNT_TIME);
        } else {
            unlockButtons();
        }

        // Shows or hides the language buttons from the lock flags before a resumed game hides them
        // again.
        updateUI();

        // if not new game, re-init
        if (!targetWord.isEmpty()) {
            // Rebuilds the grid and replays the saved guesses for the stored word.
            initGame(currentGameLangID, false);
        }
    }

    /**
     * Appends the next translation to the hint line, with a space before the first and " | "
     * between later ones, shows it as a toast and advances currentHintID. With hints a and b, the
     * line reads " a", then " a | b". Callers must keep currentHintID below translations.length.
     */
    private void showHint() {
        hintButton.setVisibility(View.INVISIBLE);
        String separator = " ";
        if (currentHintID > 0) {
            separator = " | ";
        }
        String currentTranslations = translationsTV.getText().toString();

        translationsTV.setText(currentTranslations + separator + translations[currentHintID]);
        Toast.makeText(this, translations[currentHintID], Toast.LENGTH_LONG).show();
        currentHintID++;
        Handler handler = new Handler();
        Runnable updateAndShowHintButton = new Runnable() {
            @Override
            public void run() {
                if (isPremium()) {
                    hintButton.setVisibility(View.VISIBLE);
                }
            }
        };
        handler.removeCallbacks(updateAndShowHintButton);
        // Only premium users get the button back here; others get it back when loadRewardedAd
        // finds or loads an ad.
        handler.postDelayed(updateAndShowHintButton, 10000);

    }

    /**
     * Requests one rewarded ad when none is held, storing it and revealing the hint button on
     * success; if one is already held, the button is revealed at once. A failed load leaves
     * rewardedAd null and isLoading false, so a later call can retry.
     */
    private void loadRewardedAd() {
        if (rewardedAd == null) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(
                    this,
                    getString(R.string.rewardedAdID),
                    adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            rewardedAd = null;
                            isLoading = false;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                            Log.d(TAG, "onAdLoaded");
                            isLoading = false;
                            hintButton.setVisibility(View.VISIBLE);

                        }
                    });
        } else {
            hintButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the hint and row counters, swaps the language buttons for the guess controls, then
     * either draws a new word or reloads the stored one. It then rebuilds the empty grid and, on
     * resume, replays the saved guesses in row order.
     */
    private void initGame(int langID, boolean isNewWord) {
        // Reset hints etc
        currentHintID = 0;
        currentRow = 0;

        // Show the game controls
        lang0Button.setVisibility(View.GONE);
        lang1Button.setVisibility(View.GONE);
        targetWordTV.setVisibility(View.GONE);
        guessInput.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setEnabled(true);
        currentGameLangID = langID;
        translationsTV.setText("");

        if (isNewWord) {
            // Pick a new random word; its first 5 letters are the word, the rest are translations
            WordRepo wordRepo = new WordRepo(getApplicationContext());
            // The repo string carries the word in its first five characters and comma-separated
            // translations after them; for "housecasa,maison", targetWord becomes HOUSE and
            // translations becomes {"casa", "maison"}.
            String randomWord = wordRepo.randomWord(langID);
            targetWord = randomWord.substring(0, WORD_LENGTH).toUpperCase(Locale.forLanguageTag(currentGameLangString));
            translationNames = randomWord.substring(WORD_LENGTH);
            translations = translationNames.split(",");

            // Save new word in SharedPreferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(TARGET_LANG, langID);
            editor.putString(TARGET_WORD, targetWord);
            editor.putString(TRANSLATION_NAMES, translationNames);
            editor.putString(GUESS_1, "");
            editor.putString(GUESS_2, "");
            editor.putString(GUESS_3, "");
            editor.putString(GUESS_4, "");
            editor.putString(GUESS_5, "");
            editor.putString(GUESS_6, "");
            editor.apply();

            // Start the lock timer
            if (!isTimerRunning) {
                startTimer(langID);
            }

            // Lock current button
            if (langID == 0) {
                lockButton(LANG0_LOCKED);
            } else if (langID == 1) {
                lockButton(LANG1_LOCKED);
            }
            lang0Button.setVisibility(View.GONE);
            lang1Button.setVisibility(View.GONE);

            // Only where ads run (not premium, online) and consent allows them.
            if (googleMobileAdsConsentManager != null && googleMobileAdsConsentManager.canRequestAds()) {
                loadRewardedAd();
            }

        } else {
            // Restore the target word from SharedPreferences
            targetWord = sharedPreferences.getString(TARGET_WORD, "");
            // On resume the hints come from the stored translations string; the default applies
            // only when that key is missing.
            translations = sharedPreferences.getString(TRANSLATION_NAMES, "examplesoft,examplesoft").split(",");
        }

        // Recreate the grid
        GridLayout letterGridLayout = findViewById(R.id.letterGrid);
        // Old cells are removed so the grid holds exactly six rows of five, and letterGrid must be
        // rebuilt before any guess is replayed into it.
        letterGridLayout.removeAllViews();
        for (int i = 0; i < MAX_TRIES; i++) {
            for (int j = 0; j < WORD_LENGTH; j++) {
                TextView letterBox = new TextView(this);
                // Sizes and margins are given in raw pixels.
                letterBox.setWidth(120);
                letterBox.setHeight(120);
                letterBox.setTextSize(28);
                letterBox.setBackgroundResource(R.drawable.letter_box);
                letterBox.setTypeface(null, Typeface.BOLD);
                letterBox.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                letterBox.setGravity(Gravity.CENTER);

                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.setMargins(5, 5, 5, 5);
                letterBox.setLayoutParams(layoutParams);

                letterGrid[i][j] = letterBox;
                letterGridLayout.addView(letterBox);
            }
        }

        // Saved guesses go through submitGuess in key order, so each fills the next row and is
        // saved again under the same key, because the row index matches.
        if (!isNewWord) {
            // Restore previous guesses in case of resuming the game
            if (!sharedPreferences.getString(GUESS_1, "").isEmpty()) {
                submitGuess(sharedPreferences.getString(GUESS_1, ""));
            }
            if (!sharedPreferences.getString(GUESS_2, "").isEmpty()) {
                submitGuess(sharedPreferences.getString(GUESS_2, ""));
            }
            if (!sharedPreferences.getString(GUESS_3, "").isEmpty()) {
                submitGuess(sharedPreferences.getString(GUESS_3, ""));
            }
            if (!sharedPreferences.getString(GUESS_4, "").isEmpty()) {
                submitGuess(sharedPreferences.getString(GUESS_4, ""));
            }
            if (!sharedPreferences.getString(GUESS_5, "").isEmpty()) {
                submitGuess(sharedPreferences.getString(GUESS_5, ""));
            }
            if (!sharedPreferences.getString(GUESS_6, "").isEmpty()) {
                submitGuess(sharedPreferences.getString(GUESS_6, ""));
            }
        }
    }

    /**
     * Accepts a guess only if it has five characters and the repo knows its lower-cased form for
     * the current language. It then colours the current row, ends the game on a match or on the
     * sixth row, advances the row and saves the guess.
     */
    private void submitGuess(String guess) {
        if (guess.length() != WORD_LENGTH) {
            Toast.makeText(this, getText(R.string.incorrect_word_length), Toast.LENGTH_SHORT).show();
            return;
        }

        WordRepo wordRepo = new WordRepo(getApplicationContext());
        // the word exists in the list
        if (wordRepo.isWordInDB(guess.toLowerCase(Locale.forLanguageTag(currentGameLangString)), currentGameLangID)) {

            // Check letters
            for (int i = 0; i < WORD_LENGTH; i++) {
                // Each position is judged on its own, and no count of letters is kept. With target
                // APPLE, the guess PAPER gives P wrong place, A wrong place, P correct, E wrong
                // place and R absent; a letter repeated more often than in the target is still
                // marked wrong place.
                TextView letterBox = letterGrid[currentRow][i];
                char guessChar = guess.charAt(i);
                letterBox.setText(String.valueOf(guessChar));

                // Change color accordingly
                if (guessChar == targetWord.charAt(i)) {
                    // Correct place
                    letterBox.setBackgroundResource(R.drawable.letter_box_correct);
                } else if (targetWord.contains(String.valueOf(guessChar))) {
                    // Wrong place
                    letterBox.setBackgroundResource(R.drawable.letter_box_wrong_position);
                } else {
                    // Not in the word at all
                    letterBox.setBackgroundResource(R.drawable.letter_box_wrong);
                }
            }

            // Check if guess is correct
            if (guess.equals(targetWord)) {
                // Within two seconds of onCreate the confetti and toast are skipped, so a winning
                // guess replayed on resume does not celebrate again; the word is still revealed
                // and the controls hidden.
                if (System.currentTimeMillis() - startupTime >= 2000) {
                    confettiAnimation();
                    Toast.makeText(this, getText(R.string.congrats_you_won), Toast.LENGTH_LONG).show();
                }
                targetWordTV.setVisibility(View.VISIBLE);
                targetWordTV.setText(targetWord);
                // updateUI brings back any language button whose lock has already been cleared.
                updateUI();
                submitButton.setVisibility(View.GONE);
                hintButton.setVisibility(View.INVISIBLE);
                guessInput.setVisibility(View.GONE);
                if (isTimerRunning) {
                    timerTextView.setVisibility(View.VISIBLE);
                }
            } else if (currentRow >= MAX_TRIES - 1) {
                if (System.currentTimeMillis() - startupTime >= 2000) {
                    Toast.makeText(this, getText(R.string.game_over_the_word_was) + targetWord, Toast.LENGTH_LONG).show();
                }
                targetWordTV.setVisibility(View.VISIBLE);
                targetWordTV.setText(targetWord);
                updateUI();
                submitButton.setVisibility(View.GONE);
                hintButton.setVisibility(View.INVISIBLE);
                guessInput.setVisibility(View.GONE);
                if (isTimerRunning) {
                    timerTextView.setVisibility(View.VISIBLE);
                }
            }

            // After a finished game the row still advances, but the hidden input stops further
            // guesses.
            currentRow++;
            guessInput.setText("");

            // Save current row
            sharedPreferences.edit().putString("guess" + currentRow, guess).apply();
        } else {
            Toast.makeText(this, getText(R.string.not_in_word_list), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows the Lottie view, plays it and hides it again when the animation ends.
     */
    private void confettiAnimation() {
        confettiLA.setVisibility(View.VISIBLE);
        confettiLA.playAnimation();
// Wait for the animation to finish; the listener of an earlier win is dropped first.
        confettiLA.removeAllAnimatorListeners();
        confettiLA.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                confettiLA.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Any active network counts as connected; a null network info means offline.
     */
    private boolean isNetworkConnected() {
        return ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * Reads the premium flag from the default preferences and, as a side effect, refreshes
     * adOrder.
     */
    private boolean isPremium() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        adOrder = sharedPrefs.getString("adOrder", "2");
        return sharedPrefs.getBoolean("isPremium", false);
    }

    /**
     * Forwards the lifecycle to the bar ad and to LoadNextAd; onPause and onDestroy follow the
     * same pattern.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isAdShown) {
            adView.resume();
        }
        if (loadNextAd != null) {
            loadNextAd.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAdShown) {
            adView.pause();
        }
        if (loadNextAd != null) {
            loadNextAd.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isAdShown) {
            adView.destroy();
        }
        if (loadNextAd != null) {
            loadNextAd.onDestroy();
        }
        // The next onCreate starts the lock countdown again from the stored start.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Stores the current time as the countdown start and runs a five-minute CountDownTimer that
     * shows mm:ss each second.
     */
    private void startTimer(int langId) {
        isTimerRunning = true;

        // Save the current time in SharedPreferences when the timer starts
        long startTime = System.currentTimeMillis();
        sharedPreferences.edit().putLong(TIMER_START_TIME, startTime).apply();

        countDownTimer = new CountDownTimer(LOCK_COUNT_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 125000 ms left gives 125 s, so minutes 2 and seconds 5, shown as
                // 02:05.
                long minutes = (millisUntilFinished / 1000) / 60;
                long seconds = (millisUntilFinished / 1000) % 60;
                timerTextView.setText(String.format("%02d:%02d", minutes, seconds));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, both locks are cleared and the stored start is reset to
                // 0.
                isTimerRunning = false;
                timerTextView.setText("Duoword!");
                timerTextView.setVisibility(View.GONE);
                unlockButtons();
                // A game in progress keeps the language buttons hidden until it ends.
                if (guessInput.getVisibility() != View.VISIBLE) {
                    updateUI();
                }
            }
        }.start();
    }

    /**
     * Resumes the countdown for the time left until endTime, and onCreate calls it only when
     * endTime lies in the future, so timeLeft is positive. TIMER_START_TIME is not rewritten, so
     * the stored start stays the reference across restarts.
     */
    private void startTimerFromPreferences(long endTime) {
        isTimerRunning = true;

        // Calculate the remaining time till unlock
        long currentTime = System.currentTimeMillis();
        long timeLeft = endTime - currentTime;

        countDownTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long minutes = (millisUntilFinished / 1000) / 60;
                long seconds = (millisUntilFinished / 1000) % 60;
                timerTextView.setText(String.format("%02d:%02d", minutes, seconds));
            }

            @Override
            public void onFinish() {
                isTimerRunning = false;
                timerTextView.setText("Duoword!");
                timerTextView.setVisibility(View.GONE);
                unlockButtons();
                // A game in progress keeps the language buttons hidden until it ends.
                if (guessInput.getVisibility() != View.VISIBLE) {
                    updateUI();
                }
            }
        }.start();
    }

    /**
     * Stores the flag, then refreshes the buttons so the lock shows at once.
     */
    private void lockButton(String key) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, true);
        editor.apply();
        updateUI();
    }

    /**
     * Clears both flags and stores 0 as the start, which the check in onCreate treats as no
     * countdown. It does not touch the buttons, so callers run updateUI when needed.
     */
    private void unlockButtons() {
        // Unlock both buttons and reset the state
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LANG0_LOCKED, false);
        editor.putBoolean(LANG1_LOCKED, false);
        editor.putLong(TIMER_START_TIME, 0);
        editor.apply();
    }

    /**
     * Sets each language button's enabled state and visibility only from its stored lock flag.
     */
    private void updateUI() {
        boolean lang0Locked = sharedPreferences.getBoolean(LANG0_LOCKED, false);
        boolean lang1Locked = sharedPreferences.getBoolean(LANG1_LOCKED, false);

        lang0Button.setEnabled(!lang0Locked);
        lang1Button.setEnabled(!lang1Locked);

        if (lang0Locked) {
            lang0Button.setVisibility(View.GONE);
        } else {
            lang0Button.setVisibility(View.VISIBLE);
        }

        if (lang1Locked) {
            lang1Button.setVisibility(View.GONE);
        } else {
            lang1Button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loaded rewarded ad and calls showHint once the reward is earned; with no ad loaded
     * it only logs. The reference is dropped after the ad closes or fails to show, so it is not
     * shown twice.
     */
    private void showRewardedVideo() {
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(TAG, "onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d(TAG, "onAdFailedToShowFullScreenContent");
                        // Called when ad fails to show.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Don't forget to set the ad reference to null so you
                        // don't show the ad a second time.
                        rewardedAd = null;
                        Log.d(TAG, "onAdDismissedFullScreenContent");

                        // googleMobileAdsConsentManager is set whenever an ad could have loaded,
                        // since rewarded ads load only on the consent path.
                        if (googleMobileAdsConsentManager.canRequestAds()) {
                            loadRewardedAd();
                        }
                    }
                });
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Handle the reward.
                Log.d("TAG", "The user earned the reward.");
                showHint();

            }
        });
    }

    /**
     * Initialize the Mobile Ads SDK.
     * requesting test ad should be done before this to take effect
     */
    private void initializeMobileAdsSdk() {
        // getAndSet returns the old value, so only the first call proceeds.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Set your test devices
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(Collections.singletonList(TEST_DEVICE_HASHED_ID))
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // Initialize the Google Mobile Ads SDK on a background thread
        new Thread(
                () -> {
                    // loadRewardedAd touches views, so after initialize is called it is posted
                    // back to the UI thread.
                    MobileAds.initialize(this, initializationStatus -> {});
                    runOnUiThread(() -> {
                        // Load a rewarded ad
                        loadRewardedAd();
                    });
                })
                .start();
    }

}
