/*
 * Shows the translation of one word passed in the Intent, first from a local cache table and
 * otherwise from up to three online translation tasks tried in the order stored in preferences.
 * tryNextSolution starts the task whose order equals the step plus one, and each task's
 * onPostExecute either moves to the next step while translation is still null or calls
 * translationIsHere. translationIsHere caches the result, builds the tab pager and starts
 * GetVideoMemory, whose results raise tabCount from one to as many as three. The menu copies the
 * word or speaks it through TextToSpeech or a streamed audio clip, and ads load for non-premium
 * users.
 */
package com.garvatec.frfa;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivity extends AppCompatActivity {

    /**
     * Created in translationIsHere, so it is null until a translation exists; GetVideoMemory,
     * which calls notifyDataSetChanged on it, only starts after that point.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Only the exact value "1" lets googleTranslate accept a short ["..."] answer that is not a
     * JSON object; readServiceSettings loads it from preferences.
     */
    String gTranslationShortIsActive;

    /**
     * Overwritten by isPremium from the adOrder preference, with "2" as the default when the
     * preference is absent.
     */
    String adOrder = "2";
    /**
     * Fades a view from full to half opacity; it is played on the retry button when that button is
     * tapped.
     */
    private final AlphaAnimation buttonClick = new AlphaAnimation(1F,0.5F);

    /**
     * Set the first time tryNextSolution runs past the last configured order, before the settings
     * fetch starts. Nothing in this class clears it, so a later exhaustion, including one after
     * the retry button, shows the error path instead of fetching settings again.
     */
    boolean isLastTry = false;
    /**
     * True from the start of a translate task's doInBackground until its onPostExecute; while it
     * is set tryNextSolution returns without starting anything.
     */
    boolean isTranslating = false;
    /**
     * Read only in tryNextSolution: once every service and the single settings fetch have been
     * tried, the error snackbar and retry button appear only when this is true.
     */
    boolean connectionProblem = false;

    /**
     * Placeholders; getSpeechRate replaces both with locales built from the locale0String and
     * locale1String preferences and then picks one into locale.
     */
    Locale locale0 = new Locale("tr_TR"), locale1 = new Locale("en_UK");
    /**
     * Multiplier handed to TextToSpeech.setSpeechRate, where 1f is normal speed; getSpeechRate
     * derives it from the speechRate preference.
     */
    float speechRate = 1f;

    private TextToSpeech textToSpeech;

    String yandexArrayName,yandexStatusCodeParam;

    Button retryButton;
    MenuItem onlineSpeakButton, onlineCopyButton;
    Menu menu;
    /**
     * Set by GetVideoMemory; videoFound and exampleSentenceFound each add one tab, exampleVideo
     * keeps the last video returned and examples collects every sentence pair.
     */
    boolean videoFound = false;
    ExampleVideo exampleVideo = new ExampleVideo();
    boolean exampleSentenceFound = false;
    ArrayList<ExampleSentence> examples = new ArrayList<>();
    /**
     * Filled by GetVideoMemory from preferences and string resources. sourceLang is also the
     * language code streamAudio sends, so it stays null until GetVideoMemory has run.
     */
    String videoMemoryURL,translationMemoryURL,fromParam,destParam,phraseParam,firstName,secondName,tmArrayName,
            sourceLang, targetLang, sourceLangEX, targetLangEX;
    /**
     * Page count the pager reports; it starts at one for the translation tab and GetVideoMemory
     * sets it to 1, 2 or 3.
     */
    int tabCount = 1;
    WordRepo wordRepo;

    LinearLayout adBar;

    /**
     * playPause records whether the last tap asked for playback. initialStage is true while the
     * shared player has no prepared source, so the next play request must run Player first.
     */
    private boolean playPause;
    private MediaPlayer mediaPlayer;
    private boolean initialStage = true;
    TemplateView templateView;

    String translation, wordName;
    int languageID;
    LinearLayout linearLayout;

    ProgressBar simpleProgressBar;

    /**
     * Set by the TextToSpeech init callback when its status is not SUCCESS; speakAction then uses
     * streamed audio instead of the engine.
     */
    boolean TTSinitError = false;
    String targetLanguageName;

    /**
     * Language codes chosen in onCreate from languageID; yandexLangs joins the two as
     * source-target, for example "xx-yy", in one value.
     */
    String sourceLanguage,targetLanguage,bingSourceLanguage,bingTargetLanguage,yandexLangs;
    Locale locale;

    //Google
    String googleUrlRoot,googleUserAgent,
            googleSourceLanguageParam,googleTargetLanguageParam,googleTextParam,googleArrayName,googleTranslationStringName;
    /**
     * Position of each service in the try sequence, 1 being first. The preference default 0 never
     * matches, because tryNextSolution compares with the step plus one, which is at least 1; the
     * same holds for the bing and yandex orders below.
     */
    int googleTranslateOrder;

    //Bing
    String bingUrlRoot,bingappIdParam,bingappIdValue,
            bingSourceLanguageParam,bingTargetLanguageParam,bingTextParam,bingTranslationStringName;
    int bingTranslateOrder;

    //Yandex
    String yandexUrlRoot,yandexKeyParam,yandexKeyValue,
            yandexLanguageParam,yandexTextParam;
    int yandexTranslateOrder;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);

        try {
            // getSupportActionBar is null when the theme has no action bar; requireNonNull then
            // throws and the catch simply skips removing the bar's shadow.
            Objects.requireNonNull(getSupportActionBar()).setElevation(0f);
        } catch (Exception ignored){
        }

        linearLayout = findViewById(R.id.online_linear_lay);

        simpleProgressBar = findViewById(R.id.onlineProgressBar);
        // Stays visible until a cached translation is shown or a task finishes; the task
        // onPreExecute methods show it again for a retry.
        simpleProgressBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        wordName = intent.getStringExtra("wordName");
        // The extra must hold a decimal integer string; a missing or non-numeric value makes
        // parseInt throw and the activity fails to start.
        languageID = Integer.parseInt(intent.getStringExtra("languageID"));

        TextView textView = findViewById(R.id.onlineWordTextView);
        textView.setText(wordName);

        // languageID 1 translates from language 1 into language 0; any other value, 0 included,
        // translates from language 0 into language 1.
        if (languageID == 1){
            sourceLanguage = getString(R.string.language12letter);
            targetLanguage = getString(R.string.language02letter);
            bingSourceLanguage = getString(R.string.language1bing);
            bingTargetLanguage = getString(R.string.language0bing);
            targetLanguageName = getResources().getString(R.string.language0Name);
        } else {
            sourceLanguage = getString(R.string.language02letter);
            targetLanguage = getString(R.string.language12letter);
            bingSourceLanguage = getString(R.string.language0bing);
            bingTargetLanguage = getString(R.string.language1bing);
            targetLanguageName = getResources().getString(R.string.language1Name);
        }
        yandexLangs = sourceLanguage + "-" + targetLanguage;

        wordRepo = new WordRepo(this);

        // Opened only for the cache lookup; the cursor is read before both the cursor and the
        // database are closed below.
        SQLiteDatabase database = new DBHelper(this).getReadableDatabase();

        // trim() applies only to the query. languageID is compared as a text parameter.
        Cursor cursor = database.rawQuery("SELECT o._id, o.translation FROM online o WHERE o.text = ?"
                + " AND o.languageID=? LIMIT 1;", new String[]{wordName.trim(), String.valueOf(languageID)});

        // A cached row skips the network completely: translationIsHere runs at once and
        // readServiceSettings is never called, so the service fields stay null on this path.
        if (cursor.moveToFirst()) {//Word was translated before
            translation = cursor.getString(cursor.getColumnIndexOrThrow("translation"));

            translationIsHere();
            simpleProgressBar.setVisibility(View.GONE);

        } else {
            // Settings must be loaded before tryNextSolution, since the order fields decide which
            // task starts. With every order at 0, step 0 matches none and the settings fetch runs
            // instead.
            readServiceSettings();

            tryNextSolution(0);
        }
        cursor.close();
        database.close();

        retryButton = findViewById(R.id.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                // Restarts from the first order. isLastTry keeps its value, so if every service
                // fails again the error appears without another settings fetch.
                tryNextSolution(0);
                retryButton.setVisibility(View.INVISIBLE);
            }
        });

        FloatingActionButton fab = findViewById(R.id.onlineFabSearch);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass back handling directly, closing this screen the same way
                // the back key does.
                OnlineActivity.super.onBackPressed();
            }
        });

        // Creates the speech engine and reads rate and locales off the UI thread; until it has run
        // textToSpeech can be null, which speakAction checks before using it.
        new getSpeechRate(this).execute();

        // One player is reused for every streamed clip; Player sets its source and prepares it,
        // and its completion listener resets it for the next clip.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Ads load only when the premium preference is false and some network is active; otherwise
        // loadNextAd stays null and the lifecycle methods below skip it.
        if (!isPremium() && isNetworkConnected()) {
            adBar = findViewById(R.id.adBar);

            templateView = findViewById(R.id.templateView);

            Handler handler = new Handler();
            Runnable adRunnable = new Runnable() {
                @Override
                public void run() {
                    loadNextAd = new LoadNextAd(5, OnlineActivity.this, adBar, templateView);
                }
            };
            handler.removeCallbacks(adRunnable);
            // The Handler is bound to the main thread's looper, so the ad loader is created there
            // 200 ms later, after the layout is in place.
            handler.postDelayed(adRunnable, 200L);

        }

    }

    /**
     * Reads the services' URLs, parameter names and orders from preferences. GetAppSettings calls
     * it again after a settings fetch.
     */
    void readServiceSettings() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Each string defaults to empty, so an unset preference contributes nothing to the request
        // URLs instead of the text "null".
        googleUrlRoot = sharedPref.getString("googleUrlRoot","");
        googleUserAgent = sharedPref.getString("googleUserAgent","");
        googleSourceLanguageParam = sharedPref.getString("googleSourceLanguageParam","");
        googleTargetLanguageParam = sharedPref.getString("googleTargetLanguageParam","");
        googleTextParam = sharedPref.getString("googleTextParam","");
        googleArrayName = sharedPref.getString("googleArrayName","");
        googleTranslationStringName = sharedPref.getString("googleTranslationStringName","");
        gTranslationShortIsActive = sharedPref.getString("gTranslationShortIsActive","");

        bingUrlRoot = sharedPref.getString("bingUrlRoot","");
        bingappIdParam = sharedPref.getString("bingappIdParam","");
        bingappIdValue = sharedPref.getString("bingappIdValue","");
        bingSourceLanguageParam = sharedPref.getString("bingSourceLanguageParam","");
        bingTargetLanguageParam = sharedPref.getString("bingTargetLanguageParam","");
        bingTextParam = sharedPref.getString("bingTextParam","");
        bingTranslationStringName = sharedPref.getString("bingTranslationStringName","");

        yandexUrlRoot = sharedPref.getString("yandexUrlRoot","");
        yandexKeyParam = sharedPref.getString("yandexKeyParam","");
        yandexKeyValue = sharedPref.getString("yandexKeyValue","");
        yandexLanguageParam = sharedPref.getString("yandexLanguageParam","");
        yandexTextParam = sharedPref.getString("yandexTextParam","");
        yandexArrayName = sharedPref.getString("yandexArrayName","");
        yandexStatusCodeParam = sharedPref.getString("yandexStatusCodeParam","");

        // Orders are stored as strings and parsed. If a stored value is not a string, getString
        // throws ClassCastException and the fixed sequence 1, 2, 3 is used for all three services.
        try{
            googleTranslateOrder = Integer.parseInt(sharedPref.getString("googleTranslateOrder", "0"));
            bingTranslateOrder = Integer.parseInt(sharedPref.getString("bingTranslateOrder", "0"));
            yandexTranslateOrder = Integer.parseInt(sharedPref.getString("yandexTranslateOrder", "0"));
        } catch (ClassCastException e){
            googleTranslateOrder = 1;
            bingTranslateOrder = 2;
            yandexTranslateOrder = 3;
        }
    }

    LoadNextAd loadNextAd;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.online_menu, menu);
        // Kept so the items can be reached after inflation; both the copy and the speak action
        // work on wordName, not on the translation.
        this.menu = menu;
        onlineCopyButton = menu.findItem(R.id.onlineCopyButton);
        onlineSpeakButton = menu.findItem(R.id.onlineSpeakButton);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            case R.id.onlineCopyButton:
                copyAction();
                return true;
            case R.id.onlineSpeakButton:
                speakAction();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Speaks the looked-up word. The on-device engine is used only when its init succeeded and
     * isLanguageAvailable returns exactly LANG_AVAILABLE, so a locale reported as
     * LANG_COUNTRY_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE, or a missing engine, goes to
     * streaming. Streaming needs an active network; without one a connection-problem snackbar is
     * shown.
     */
    public void speakAction(){
        String textToBeSpoken = wordName;
        if (!TTSinitError && textToSpeech != null && textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE){
            Snackbar snackbar = Snackbar.make(linearLayout, textToBeSpoken, Snackbar.LENGTH_LONG);
            TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarText.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_volume_up_white_24dp, 0);
            snackbar.show();

            ttsGreater21(textToBeSpoken,locale);
        } else {
            if (isNetworkConnected()){
                // Each call toggles playback: the first tap starts the clip and the next one
                // pauses it, as streamAudio tracks with playPause.
                streamAudio(textToBeSpoken,sourceLang);

                Snackbar snackbar = Snackbar.make(linearLayout, textToBeSpoken, Snackbar.LENGTH_LONG);
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarText.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_volume_up_white_24dp, 0);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(linearLayout, getResources().getString(R.string.connection_problem), Snackbar.LENGTH_LONG);
                TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                snackbarText.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_sentiment_very_dissatisfied_white_18dp, 0);
                snackbar.show();
            }
        }

    }

    public void copyAction() {

        // Copies the looked-up word to the system clipboard under the label "word" and echoes it
        // in a snackbar with a copy icon.
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("word", wordName);
        clipboard.setPrimaryClip(clip);

        Snackbar snackbar = Snackbar.make(linearLayout, wordName, Snackbar.LENGTH_LONG);
        TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_content_copy_white_24dp, 0);
        snackbar.show();

    }

    /**
     * Starts every task whose order equals i + 1, so i counts the steps already tried. Example
     * with orders google 2, bing 1, yandex 3: step 0 starts bingTranslate, and when it ends
     * without a translation its onPostExecute calls tryNextSolution(1), which starts
     * googleTranslate; step 2 then starts yandexTranslate. Step 3 matches nothing and falls to the
     * branches at the end. Two services sharing one order would both start.
     */
    void tryNextSolution(int i) {
        // While a translate task is between doInBackground and onPostExecute, isTranslating is
        // true and this returns at once. So the tryNextSolution calls made inside doInBackground
        // on failure do nothing. The move to the next service happens in onPostExecute, when
        // translation is still null.
        if (isTranslating)
            return;
        boolean notYetTranslated = true;
        if (googleTranslateOrder == i + 1){
            new googleTranslate(this).execute(wordName, sourceLanguage, targetLanguage);
            notYetTranslated = false;
        }
        if (bingTranslateOrder == i + 1){
            new bingTranslate(this).execute(wordName,sourceLanguage,targetLanguage);
            notYetTranslated = false;
        }
        if (yandexTranslateOrder == i + 1){
            new yandexTranslate(this).execute(wordName,sourceLanguage,targetLanguage);//Yandex Translation Service.
            notYetTranslated = false;
        }
        // First exhaustion: isLastTry is set before the settings fetch, so a second exhaustion
        // cannot start another fetch.
        if (notYetTranslated && !isLastTry) {
            isLastTry = true;
            new GetAppSettings(this).execute();
        } else if (notYetTranslated && connectionProblem) {
            Snackbar snackbar = Snackbar.make(linearLayout, R.string.connection_problem, Snackbar.LENGTH_LONG);
            TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sentiment_very_dissatisfied_white_18dp, 0);
            snackbar.show();
            simpleProgressBar.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the speech engine and rate off the UI thread. The TextToSpeech constructor returns
     * before initialisation ends, so TTSinitError is set later by the callback and speakAction
     * reads it only at tap time.
     */
    public static class getSpeechRate extends AsyncTask<Void, Void, Void> {

        private final WeakReference<OnlineActivity> activityReference;

        public getSpeechRate(OnlineActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            final OnlineActivity activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {
                return null;
            }
            activity.textToSpeech = new TextToSpeech(activity.getApplicationContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status != TextToSpeech.SUCCESS) {
                                activity.TTSinitError = true;
                            }
                        }
            });
            try {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                String speechRate = sharedPref.getString("speechRate", "1");
                String locale0 = sharedPref.getString("locale0String", "");
                String locale1 = sharedPref.getString("locale1String", "");

                activity.locale0 = new Locale(locale0);
                activity.locale1 = new Locale(locale1);

                // The spoken text is wordName in the source language, so languageID 1, whose
                // source is language 1, uses locale1, and any other value uses locale0.
                if (activity.languageID == 1){
                    activity.locale = activity.locale1;
                } else {
                    activity.locale = activity.locale0;
                }
                // The preference holds tenths as an integer string: "15" gives 1.5f and the
                // default "1" gives 0.1f. A value that is not an integer throws and the rate falls
                // back to 1f.
                activity.speechRate = Integer.parseInt(speechRate)/10f;
            } catch (Exception e){
                activity.speechRate = 1f;
            }
            // Called outside the try, so the fallback rate of 1f is applied as well.
            activity.textToSpeech.setSpeechRate(activity.speechRate);

            return null;
        }

        @Override
        protected void onPostExecute(Void _void) {
            super.onPostExecute(null);
        }
    }

    /**
     * Requests a translation with a configured User-Agent header and reads a JSON object holding
     * an array of sentence objects; its onPostExecute decides whether to move on.
     */
    public static class googleTranslate extends AsyncTask<String, Void, Void> {

        private final WeakReference<OnlineActivity> activityReference;

        public googleTranslate(OnlineActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread, where execute runs: a retry starts while it is hidden.
            activityReference.get().simpleProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            final OnlineActivity activity = activityReference.get();

            if (activity == null) {
                return null;
            }

            activity.isTranslating = true;

            String encodedWordName;

            try {
                // UTF-8 is a charset every Java platform must support, so the catch is not
                // expected to run; the fallback word only keeps the URL well formed.
                encodedWordName = URLEncoder.encode(params[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodedWordName = "hello";
            }

            try {
                // Parameters are appended straight after the root with no separator added, so
                // googleUrlRoot must already end where the first parameter begins. Only the word
                // is URL-encoded; the language codes go in as stored.
                URL jsonURL = new URL(activity.googleUrlRoot + activity.googleSourceLanguageParam + "=" + activity.sourceLanguage
                        + "&" + activity.googleTargetLanguageParam + "=" + activity.targetLanguage
                        + "&" + activity.googleTextParam + "=" + encodedWordName );
                Log.e("URLG", jsonURL.toString());
                URLConnection urlConnection = jsonURL.openConnection();
                urlConnection.setRequestProperty("User-Agent", activity.googleUserAgent);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));

                // Only the first line is read, so the answer must fit on one line. The reader is
                // closed on a read error too.
                String transString;
                try {
                    transString = in.readLine();
                } finally {
                    in.close();
                }

                Log.e("MT", String.valueOf(transString));

                if (transString != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(transString);// Getting JSON Object
                        // Getting JSON Array node
                        JSONArray sentences = jsonObj.getJSONArray(activity.googleArrayName);
                        // Each element overwrites translation, so the last sentence's value is the
                        // one kept: with three elements, the third wins.
                        for (int i = 0; i < sentences.length(); i++) {
                            JSONObject c = sentences.getJSONObject(i);
                            activity.translation = c.getString(activity.googleTranslationStringName);
                        }

                    } catch (final JSONException e) {
                        Log.e("tag", "Json parsing error: " + e.getMessage());
                        // All four tests must hold. Example: word "cat" encodes to length 3 and
                        // the answer ["abcd"] has length 8; 8 > 3 and 8 < 15, so with the flag "1"
                        // translation becomes abcd, the text between the first two and the last
                        // two characters.
                        if (transString.length() > 3 && transString.length() < encodedWordName.length() * 5
                                && activity.gTranslationShortIsActive.equals("1")
                                && transString.startsWith("[\"") && transString.endsWith("\"]")) {
                            // Short non-JSON answer of the form ["..."]
                            activity.translation = transString.substring(2, transString.length() - 2);
                        } else {
                            // Returns at once because isTranslating is still true. onPostExecute
                            // does the real retry when translation is null.
                            activity.tryNextSolution(activity.googleTranslateOrder);
                        }
                    }

                }
            } catch (IOException e) {
                Log.e("MT", e.toString());
                // Connection and read errors leave translation as it was, so onPostExecute moves
                // to the next step when it is still null.
                activity.tryNextSolution(activity.googleTranslateOrder);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void _void) {
            final OnlineActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Cleared first so that the tryNextSolution call below is not blocked by this task's
            // own flag.
            activity.isTranslating = false;
            if (activity.translation == null){
                // Passing this service's order as the step means the next step starts the order
                // one higher: order 2 leads to step 2, which starts order 3.
                activity.tryNextSolution(activity.googleTranslateOrder);
            } else {
                activity.translationIsHere();
            }

        }
    }

    public static class bingTranslate extends AsyncTask<String, Void, Void> {

        private final WeakReference<OnlineActivity> activityReference;

        public bingTranslate(OnlineActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread, where execute runs: a retry starts while it is hidden.
            activityReference.get().simpleProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            final OnlineActivity activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {
                return null;
            }

            activity.isTranslating = true;

            String encodedWordArray = "hello";

            try {
                // The word is sent as a one-element JSON array and URL-encoded: cat becomes
                // ["cat"] and then %5B%22cat%22%5D.
                encodedWordArray = URLEncoder.encode("[\"" + params[0] + "\"]", "UTF-8");

                // The encoded codes are stored back on the activity, so every later bingTranslate
                // run encodes the stored value again; codes made only of letters, digits, '-', '_'
                // and '.' stay unchanged by this.
                activity.bingSourceLanguage = URLEncoder.encode(activity.bingSourceLanguage, "UTF-8");
                activity.bingTargetLanguage = URLEncoder.encode(activity.bingTargetLanguage, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                // A null response skips parsing, so translation stays null and onPostExecute moves
                // to the next step.
                String response = new HttpHandler().makeServiceCall(activity.bingUrlRoot + activity.bingappIdParam + "=" + activity.bingappIdValue + "&"
                        + activity.bingSourceLanguageParam + "=" + activity.bingSourceLanguage + "&" + activity.bingTargetLanguageParam + "=" + activity.bingTargetLanguage + "&"
                        + activity.bingTextParam + "=" + encodedWordArray);
                if (response != null) {
                    try {
                        // The answer must be a JSON array of objects; as in googleTranslate, the
                        // field of the last object is the one kept.
                        JSONArray array = new JSONArray(response);

                        // looping through All dictionary
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject c = array.getJSONObject(i);
                            activity.translation = c.getString(activity.bingTranslationStringName);
                        }
                    } catch (final JSONException e) {
                        Log.e("tag", "Json parsing error: " + e.getMessage());
                        activity.tryNextSolution(activity.bingTranslateOrder);
                    }
                }
            } catch (NullPointerException e){
                Log.e("MT", e.toString());
                activity.tryNextSolution(activity.bingTranslateOrder);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void _void) {
            final OnlineActivity activity = activityReference.get();
            // Besides a collected activity, this also returns early while the activity is
            // finishing, so no further step starts then.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.isTranslating = false;
            if (activity.translation == null){
                activity.tryNextSolution(activity.bingTranslateOrder);
            } else {
                activity.translationIsHere();
            }

        }
    }

    public static class yandexTranslate extends AsyncTask<String, Void, Void> {

        private final WeakReference<OnlineActivity> activityReference;

        public yandexTranslate(OnlineActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread, where execute runs: a retry starts while it is hidden.
            activityReference.get().simpleProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            final OnlineActivity activity = activityReference.get();

            if (activity == null || activity.isFinishing()) {
                return null;
            }

            activity.isTranslating = true;

            String encodedWordName;

            try {
                encodedWordName = URLEncoder.encode(params[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodedWordName = "error";
            }
            try {
                // The language parameter carries both codes as one source-target value from
                // yandexLangs rather than as two parameters.
                String response = new HttpHandler().makeServiceCall(activity.yandexUrlRoot + activity.yandexKeyParam + "=" + activity.yandexKeyValue + "&"
                        + activity.yandexLanguageParam + "=" + activity.yandexLangs + "&"
                        + activity.yandexTextParam + "=" + encodedWordName );

                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);

                        // Getting JSON Array node
                        JSONArray text = jsonObj.getJSONArray(activity.yandexArrayName);

                        // Only the first element of the array is used. An empty array makes
                        // getString throw JSONException, which is treated as a failed step and
                        // ends with onPostExecute moving on.
                        activity.translation = text.getString(0);

                    } catch (final JSONException e) {
                        Log.e("tag", "Json parsing error: " + e.getMessage());
                        activity.tryNextSolution(activity.yandexTranslateOrder);
                    }

                }
            } catch (NullPointerException e){
                Log.e("MT", e.toString());
                activity.tryNextSolution(activity.yandexTranslateOrder);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void _void) {
            final OnlineActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.isTranslating = false;
            if (activity.translation == null){
                activity.tryNextSolution(activity.yandexTranslateOrder);
            } else {
                activity.translationIsHere();
            }

        }
    }

    /**
     * Runs on the UI thread for cache hits and after a task succeeds. It stores word, translation
     * and languageID through insertOnline on both paths, builds a fresh adapter that shows only
     * the translation tab while tabCount is 1, and then starts GetVideoMemory, which may add tabs.
     */
    public void translationIsHere(){
        LinearLayout progressLL = findViewById(R.id.progressLL);
        simpleProgressBar.setVisibility(View.GONE);// To make simpleProgressBar invisible
        progressLL.setVisibility(View.GONE);// To make progressLL invisible

        wordRepo.insertOnline(wordName,translation,languageID);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        final TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager makes the tab strip follow the adapter's count and getPageTitle,
        // including later changes after notifyDataSetChanged.
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);

        mSectionsPagerAdapter.notifyDataSetChanged();

        new GetVideoMemory(this).execute();
    }

    /**
     * Fetches one example video and then a list of example sentences for the word, one after the
     * other on the same background thread, and sets tabCount from what was found.
     */
    private static class GetVideoMemory extends AsyncTask<Void, Void, Void> {

        private final WeakReference<OnlineActivity> activityReference;

        public GetVideoMemory(OnlineActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String encodedWordName = "error";
            final OnlineActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()){
                return null;
            }

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

            activity.videoMemoryURL = sharedPref.getString("videoMemoryURL","");
            activity.translationMemoryURL = sharedPref.getString("translationMemoryURL","");
            activity.fromParam = sharedPref.getString("tmFromParam","");
            activity.destParam = sharedPref.getString("tmDestParam","");
            activity.phraseParam = sharedPref.getString("tmPhraseParam","");
            activity.firstName = sharedPref.getString("tmFirstName","");
            activity.secondName = sharedPref.getString("tmSecondName","");
            activity.tmArrayName = sharedPref.getString("tmArrayName","");

            // languageID 0 maps language 0 to language 1 and any other value the reverse; for IDs
            // 0 and 1 this agrees with onCreate. The EX codes are the three-letter resources used
            // by the sentence request.
            if (activity.languageID == 0) {
                activity.sourceLang = activity.getResources().getString(R.string.language02letter);
                activity.targetLang = activity.getResources().getString(R.string.language12letter);
                activity.sourceLangEX = activity.getResources().getString(R.string.language03letter);
                activity.targetLangEX = activity.getResources().getString(R.string.language13letter);
            } else {
                activity.sourceLang = activity.getResources().getString(R.string.language12letter);
                activity.targetLang = activity.getResources().getString(R.string.language02letter);
                activity.sourceLangEX = activity.getResources().getString(R.string.language13letter);
                activity.targetLangEX = activity.getResources().getString(R.string.language03letter);
            }
            HttpHandler httpHandler = new HttpHandler();
            try {
                encodedWordName = URLEncoder.encode(activity.wordName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The query names s, t and k are fixed here, unlike the sentence request whose
            // parameter names come from preferences; the trailing empty string adds nothing.
            String url = activity.videoMemoryURL + "s=" + activity.sourceLang + "&t=" + activity.targetLang + "&k=" + encodedWordName + "";
            String jsonStrVideo = httpHandler.makeServiceCall(url);

            if (jsonStrVideo != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStrVideo);
                    JSONArray videos = jsonObj.getJSONArray("videos");
                    activity.videoFound = videos.length() != 0;

                    // Every video overwrites the same exampleVideo, so only the last entry in the
                    // array is kept; its start field must hold an integer number of seconds as a
                    // string.
                    for (int i = 0; i < videos.length(); i++) {
                        JSONObject c = videos.getJSONObject(i);
                        activity.exampleVideo.setVideoID(c.getString("video"));
                        activity.exampleVideo.setStartSecond(Integer.parseInt(c.getString("start")));
                    }
                } catch (final JSONException e) {

                }
            }
            try {
                encodedWordName = URLEncoder.encode(activity.wordName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            url = activity.translationMemoryURL + activity.fromParam + "=" + activity.sourceLangEX + "&" + activity.destParam + "=" + activity.targetLangEX + "&" + activity.phraseParam + "=" + encodedWordName + "";
            String jsonStr = httpHandler.makeServiceCall(url);
            // A null or unparsable reply leaves exampleSentenceFound false; JSON errors are
            // swallowed, so no examples tab is added for them.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray sentences = jsonObj.getJSONArray(activity.tmArrayName);
                    activity.exampleSentenceFound = sentences.length() != 0;

                    for (int i = 0; i < sentences.length(); i++) {
                        JSONObject c = sentences.getJSONObject(i);
                        String first = c.getString(activity.firstName);
                        String second = c.getString(activity.secondName);
                        // Pairs are appended without clearing examples first; each pair holds the
                        // two fields whose names come from the tmFirstName and tmSecondName
                        // preferences.
                        activity.examples.add(new ExampleSentence(first,second));
                    }
                } catch (final JSONException e) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void _void) {
            final OnlineActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()){
                return;
            }
            super.onPostExecute(_void);
            // Counted afresh from 1 each time: both found gives 3 tabs (translation, examples,
            // video), only the video gives 2 with the video at position 1, only sentences gives 2
            // with examples at position 1, and neither gives 1.
            activity.tabCount = 1;
            if (activity.videoFound)
                activity.tabCount++;
            if (activity.exampleSentenceFound)
                activity.tabCount++;

            // Makes the pager read getCount again, so the added tabs and their titles appear.
            activity.mSectionsPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the older speak overload that takes a parameter map, with a fixed utterance id;
     * QUEUE_FLUSH drops anything still queued or playing.
     */
    private void ttsUnder20(String text,Locale locale) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        textToSpeech.setLanguage(locale);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    private void ttsGreater21(String text,Locale locale) {
        // The activity's hash code serves as the utterance id; this four-argument speak overload
        // needs API level 21 or higher, and QUEUE_FLUSH discards earlier speech.
        String utteranceId= this.hashCode() + "";
        textToSpeech.setLanguage(locale);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
    }

    @Override
    protected void onDestroy(){
        // stop ends any current speech and shutdown releases the engine; the player is then
        // released because it holds native resources. The ad loader's onDestroy runs after
        // super.onDestroy.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
        if (loadNextAd != null)
            loadNextAd.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadNextAd != null)
            loadNextAd.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        if (loadNextAd != null)
            loadNextAd.onPause();
    }

    /**
     * Compares full class names against the running services list; getRunningServices is
     * deprecated and on newer Android versions reports only the caller's own services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass){
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)){
            if (serviceClass.getName().equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflates fragment_main regardless of the section number stored in the arguments.
            return inflater.inflate(R.layout.fragment_main, container, false);
        }
    }

    /**
     * An inner, non-static class, so getItem and getPageTitle read the activity's current fields
     * at the moment the pager asks for a page.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // The pager asks for positions 1 or 2 only after GetVideoMemory raised tabCount, so
            // the flags are settled by then; FragmentPagerAdapter keeps a created fragment per
            // position and does not call getItem again for it.
            Fragment fragment = null;

            switch (position){
                case 0:
                    fragment = new OnlineFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("wordName", wordName);
                    bundle.putString("translation", translation);
                    bundle.putInt("languageID", languageID);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    if (exampleSentenceFound) {
                        fragment = new examplesFragment();
                        bundle = new Bundle();
                        bundle.putParcelableArrayList("exampleVideoSTR", examples);
                        bundle.putString("wordName", wordName);
                        bundle.putStringArray("translationNames", new String[] {translation});
                        bundle.putInt("languageID", languageID);
                        fragment.setArguments(bundle);
                        break;
                    }
                    // Without example sentences, tab 1 shows the video
                case 2:
                    // Position 2 is reached only with tabCount 3, which needs both videoFound and
                    // exampleSentenceFound, so there it is the video tab.
                    Gson gson = new Gson();
                    // The video is handed to the fragment as a JSON string built by Gson from
                    // exampleVideo rather than as an object.
                    String exampleVideoSTR = gson.toJson(exampleVideo);
                    fragment = new VideoFragment();
                    bundle = new Bundle();
                    bundle.putString("exampleVideoSTR", exampleVideoSTR);
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Mirrors getItem: position 0 carries the target language name, and position 1 is
            // titled as examples when sentences were found and as video otherwise.
            switch (position) {
                case 0:
                    return targetLanguageName;
                case 1:
                    if (exampleSentenceFound)
                        return getResources().getString(R.string.example);
                    return getResources().getString(R.string.video);
                case 2:
                    return getResources().getString(R.string.video);
            }
            return null;
        }
    }

//    *************************************************** Stream Audio //**********************

    private static class Player extends AsyncTask<String, Void, Boolean> {

        private final WeakReference<OnlineActivity> activityReference;

        public Player(OnlineActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Prepares the shared MediaPlayer synchronously on the background thread with the given
         * URL and a fixed User-Agent header; the result says whether prepare succeeded.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            final OnlineActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }

            Boolean prepared;
            try {
                Map<String, String> header = new HashMap<>();
                header.put("User-Agent","Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko");
                activity.mediaPlayer.setDataSource(activity.getApplicationContext(),Uri.parse(strings[0]), header);

                // After a clip ends the player is stopped, reset to idle and initialStage set
                // again, so the next play tap prepares the source anew.
                activity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        activity.initialStage = true;
                        activity.playPause = false;
                        activity.mediaPlayer.stop();
                        activity.mediaPlayer.reset();
                    }
                });
                activity.mediaPlayer.prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                Log.d("IllegalArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared = false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared = false;
                e.printStackTrace();
            } catch (Exception e) {
                prepared = false;
                e.printStackTrace();
            }
            return prepared;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            final OnlineActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            super.onPostExecute(aBoolean);
            Log.d("Prepared", "//" + aBoolean);
            // Starts playback on the UI thread; initialStage false makes later taps pause or
            // resume instead of preparing again.
            if (aBoolean) {
                activity.mediaPlayer.start();
                activity.initialStage = false;
            } else {
                // A failed prepare leaves the player idle, so the next tap prepares again.
                activity.playPause = false;
                activity.mediaPlayer.reset();
            }
        }
    }

    /**
     * Builds the speech-audio URL from the encoded word, the language code and the unencoded
     * word's character count, then toggles playback according to playPause.
     */
    public void streamAudio(String wordName, String sourceLang){
        String url = "";

        try {
            url = URLEncoder.encode(wordName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = "http://translate.google.com/translate_tts?q=" + url + "&tl=" + sourceLang + "&total=1&idx=0&textlen=" + wordName.length() + "&tk=283800&client=tw-ob";

                // Trace: the first tap (playPause false, initialStage true) runs Player and sets
                // playPause; a second tap while playing pauses and clears it; a third, with
                // initialStage false, resumes without preparing.
                if (!playPause) {
                    if (initialStage) {
                        new Player(this).execute(url);
                    } else {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }
                    playPause = true;
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    playPause = false;
                }
    }

    //***************************************************************************************************************************Internet Connection Check
    private boolean isNetworkConnected() {
        // Only checks that some active network exists; it does not test whether that network
        // actually reaches the internet.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    public static String decrypt(String input){
        // Decodes Base64 text with the DEFAULT flags and builds a String with the platform default
        // charset; malformed input makes Base64.decode throw IllegalArgumentException.
        byte[] valueDecoded = Base64.decode(input, Base64.DEFAULT);
        return new String(valueDecoded);
    }

    private boolean isPremium(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Besides returning the premium flag, this refreshes adOrder from preferences as a side
        // effect on every call.
        adOrder = sharedPref.getString("adOrder","2");
        return sharedPref.getBoolean("isPremium",false);
    }
}
