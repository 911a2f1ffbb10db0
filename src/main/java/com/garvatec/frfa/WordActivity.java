/*
 * Shows one dictionary word, loaded by the numeric "id" extra, in a ViewPager2 whose page count
 * grows as background tasks finish. Page 0 holds the local translations, then come one page per
 * other language, a notes page, and example-sentence and video pages. onCreate starts
 * getSpeechRate, which sets up speech and records history. When online it also starts
 * GetOtherTranslations, which chains GetVideoMemory, or runs GetVideoMemory alone. These tasks
 * write activity fields and call notifyDataSetChanged from onPostExecute, and the adapter and tab
 * mediator read those fields back. Menu actions copy, speak, share and toggle the favourite, and
 * an interstitial ad may be shown on Up navigation.
 */
package com.garvatec.frfa;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordActivity extends AppCompatActivity {

    /**
     * Refreshed from the "adOrder" preference, default "2", each time isPremium runs.
     */
    String adOrder = "2";
    FloatingActionButton otFab;
    FloatingActionButton fab;
    LinearLayout linearLayout;
    LinearLayout adBar;

    /**
     * Parsed in onCreate from the "id" extra, then reused for history rows, favourite preferences
     * and reopening this screen.
     */
    public int wordID = 0;
    public Word word = new Word();
    WordRepo wordRepo;


    TextView wordNameTextView;
    TextView transcriptionTextView;
    Menu menu;
    MenuItem wordCopyButton;
    MenuItem wordSpeakButton;
    MenuItem wordFavButton;


    /**
     * Fades from full to half opacity; played on a history-bar entry when it is tapped.
     */
    private final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);


    /**
     * getRandomString draws each character from these ten digits.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789";


    private ViewPagerAdapter viewPagerAdapter;
    String targetLanguageName;
    /**
     * Base page count of two (local translations and notes). GetVideoMemory adds one for a found
     * video and one for found examples, and getItemCount adds howManyLanguagesFound on top.
     */
    int tabCount = 2;


    /**
     * Set from the "videos" array length; exampleVideo holds the last entry, because each loop
     * pass overwrites it.
     */
    boolean videoFound = false;
    ExampleVideo exampleVideo = new ExampleVideo();

    /**
     * Request settings read from preferences by the background tasks; the sourceLang and
     * targetLang codes depend on word.langId.
     */
    String videoMemoryURL;
    String translationMemoryURL;
    String sourceLang;
    String targetLang;
    String sourceLangEX;
    String targetLangEX;
    String fromParam;
    String destParam;
    String phraseParam;
    String firstName;
    String secondName;
    String tmArrayName;

    /**
     * exampleSentenceFound and examples are filled by GetVideoMemory from the translation-memory
     * response.
     */
    boolean exampleSentenceFound = false;
    ArrayList<ExampleSentence> examples = new ArrayList<>();

    /**
     * Set true only when the other-translations response holds a non-empty array.
     */
    boolean otherTranslationsFound = false;
    String otherTranslationsURL;
    String sourceLanguageParam;
    String dictionariesParam;
    String wordParam;
    String otArrayName;
    String otWord;
    String otLanguage;
    ArrayList<OtherTranslations> otherTranslations = new ArrayList<>();

    /**
     * Number of runs of consecutive entries with the same language code; pages 1 to this value
     * show those runs.
     */
    int howManyLanguagesFound =0;
    /**
     * One language code per run, indexed by page position minus one, for tab titles.
     */
    String[] otArrayListLanguageNames;
    /**
     * One String array per language run, in the same order as otArrayListLanguageNames.
     */
    ArrayList<String[]> otherTranslationsArrayList = new ArrayList<>();
    String[] otTranslations;
    /**
     * All zeros, one per other-translation entry, passed as the translation ids of each
     * other-language page.
     */
    int[] fakeIDs;
    String[] otLanguageNames;
    /**
     * Set by createFragment when a language page is built without found translations; it then
     * suppresses the notes title and notes page at position howManyLanguagesFound+1.
     */
    Boolean isNoteShown = false;
    /**
     * Saves a favourite toggle off the main thread. params[0] is the favourite count before the
     * toggle and params[1] the new isFav flag. The menu button stays disabled until the task ends,
     * and after a removal a random remaining favourite becomes the stored current favourite.
     */
    public static class selectNewFav extends AsyncTask<Integer, Void, Void> {

        /**
         * Holds the screen weakly, so a pending task does not keep a closed activity in memory.
         */
        private final WeakReference<WordActivity> activityReference;

        public selectNewFav(WordActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            WordActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Keeps a second tap from starting another toggle while this one is still being saved.
            activity.wordFavButton.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Integer... params) {

            // A finishing screen still stores the toggle it has already shown and counted.
            WordActivity activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            // New flag, 0 after a removal and 1 after an addition.
            int isFav = params[1];
            activity.wordRepo.updateFav(activity.word);
            // Picks a replacement only when a favourite was removed and more than one existed
            // before. Example: count 3 with a removal picks another, while count 1 leaves nothing
            // to pick.
            if (isFav==0&&params[0]>1){
                //if the current fav item is removed
                SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                SharedPreferences.Editor editor = myPreferences.edit();
                DBHelper dbHelper = new DBHelper(activity.getApplicationContext());
                SQLiteDatabase db = dbHelper.getReadableDatabase();

                // The joins give one row per translation of each favourite word, so the single
                // random row also chooses which translation is stored with it.
                String query = "SELECT * FROM ( SELECT * FROM (select w._id AS wID, w.name AS wordName, wt.name AS translationName from word w  JOIN translation t on w._id=t.idWord JOIN word wt on wt._id=t.idTranslation where w.isfav=1) ORDER BY RANDOM() LIMIT 1) ";

                Cursor cursor = db.rawQuery(query, null);

                // On an empty result nothing is written, so the favourite keys keep whatever was
                // stored before.
                if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                    cursor.moveToFirst();

                    String wordName = cursor.getString(cursor.getColumnIndexOrThrow("wordName"));
                    String translationName = cursor.getString(cursor.getColumnIndexOrThrow("translationName"));
                    String wordID = cursor.getString(cursor.getColumnIndexOrThrow("wID"));

                    editor.putString("favWordName", wordName);
                    editor.putString("favTranslationName", translationName);
                    editor.putString("favWordID", wordID);

                }

                editor.apply();
                cursor.close();
                db.close();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            WordActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Re-enables the toggle once the database write and any replacement pick are done.
            activity.wordFavButton.setEnabled(true);
        }
    }


    /**
     * Created in onCreate, prepared by Player, toggled by streamAudio and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True while a play request is active; streamAudio flips it on each tap.
     */
    private boolean playPause;
    /**
     * True until Player has prepared and started a stream; while true, the next tap fetches audio
     * again.
     */
    private boolean initialStage = true;
    /**
     * Speech rate as a factor, where 1 is normal; set by getSpeechRate from a preference stored in
     * tenths.
     */
    float speechRate = 1;
    /**
     * The word's own locale, chosen from locale0 or locale1 by word.langId.
     */
    Locale locale;
    Locale locale0;
    Locale locale1;
    private TextToSpeech textToSpeech;
    /**
     * Set by the engine's init callback when it does not report success; speakAction then falls
     * back to streaming.
     */
    boolean TTSinitError =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word);

        //Prepare UI stuff
        linearLayout = findViewById(R.id.linear_lay);
        adBar = findViewById(R.id.adBar);
        //setupToolbar
        try {
            // getSupportActionBar may return null; requireNonNull then throws and the catch leaves
            // the bar as it is.
            Objects.requireNonNull(getSupportActionBar()).setElevation(0);
        }
        catch (Exception e){}


        //Receive word ID

        Intent intent = getIntent();
        String wordIDstr = intent.getStringExtra("id");
        // The extra must be a decimal string. A missing or non-numeric value makes parseInt throw,
        // and onCreate ends there.
        wordID = Integer.parseInt(wordIDstr);
        wordRepo = new WordRepo(this);
        word = wordRepo.getWordById(wordID);
        // Share text is the name plus ":" and the translations joined by ", ", with the trailing
        // ", " cut off. Example: "chat" with cat, kitty gives "chat:cat, kitty"; with none, "chat:".
        stringToShare = word.wordName+":";
        for (int wti=0; wti<word.translationName.length;wti++){
            stringToShare=stringToShare+word.translationName[wti]+", ";
        }
        if (word.translationName.length > 0)
            stringToShare = stringToShare.substring(0,stringToShare.length()-2);
        // Titles page 0 with the opposite language: a word with langId 1 gets language0Name, any
        // other gets language1Name.
        if (word.langId==1){
            targetLanguageName = getResources().getString(R.string.language0Name);
        }else {
            targetLanguageName = getResources().getString(R.string.language1Name);
        }

        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager2 = findViewById(R.id.container);

        //this will prepare tabs in the view pager
        viewPager2.setAdapter(viewPagerAdapter = new ViewPagerAdapter(this));

        // Hides otFab on every page, then shows it only on other-language pages while translations
        // were found. Example: with 2 languages found, pages 1 and 2 show it.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    default:
                        otFab.setVisibility(View.GONE);
                        break;
                }
                if (position > 0 && position < howManyLanguagesFound+1 && otherTranslationsFound){
                    otFab.setVisibility(View.VISIBLE);
                }else {
                    otFab.setVisibility(View.GONE);
                }
            }
        });
        // Titles follow the same position map as createFragment. With 2 languages and examples
        // found: 0 translations, 1 and 2 languages, 3 notes, 4 examples, 5 video. The mediator
        // re-titles tabs when the adapter reports a data change.
        new TabLayoutMediator(tabLayout, viewPager2,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        if (position==0){
                            tab.setText(targetLanguageName);
                        }
                        if (position>0&&position<howManyLanguagesFound+1){
                            // Page 1 uses the first run's code, which the application object turns
                            // into a display name.
                            String code = otArrayListLanguageNames[position-1];

                            tab.setText(((GarvatecApp)getApplication()).convertCodeToName(code));
                        }
                        // Skipped when isNoteShown is set, since the notes page then sits
                        // elsewhere.
                        if (position == howManyLanguagesFound+1&&!isNoteShown){
                            tab.setText(getResources().getString(R.string.notesSTR));
                        }
                        // This slot holds examples when found and otherwise the video page.
                        if (position == howManyLanguagesFound+2){
                            if (exampleSentenceFound) {
                                tab.setText(getResources().getString(R.string.example));
                            }
                            else {
                                tab.setText(getResources().getString(R.string.video));
                            }
                        }
                        // Reached only when both examples and video were found and tabCount is 4.
                        if (position == howManyLanguagesFound+3){
                            tab.setText(getResources().getString(R.string.video));
                        }

                    }
                }).attach();

        wordNameTextView = findViewById(R.id.WordTextView);
        wordNameTextView.setText(word.wordName);

        transcriptionTextView = findViewById(R.id.TranscriptionTextView);
        // Shown only when longer than two characters; an empty transcription hides the view.
        if (word.transcription.length()>2) {
            transcriptionTextView.setText(word.transcription);
        }
        else {
            transcriptionTextView.setVisibility(View.GONE);
        }
        // Starts speech setup and history recording first, so the history bar follows the insert
        // of this word.
        new getSpeechRate(this).execute();

        //loading word support sources from BIG API
        if (isNetworkConnected()&&((GarvatecApp)getApplication()).getIsDictionaryPlusActive()){
            new GetOtherTranslations(this).execute();
        }
        else if (isNetworkConnected()){
            new GetVideoMemory(this).execute();
        }
        fab = findViewById(R.id.fabSearchWA10);
        // Sends the word name to the home screen; SINGLE_TOP reuses that screen when it is already
        // on top.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(WordActivity.this, HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("wordName", word.wordName);
                safedkStartActivity(WordActivity.this,i);

            }
        });
        otFab = findViewById(R.id.otFab);
        // Clears the "dictionaryPlus" preference, then reopens this screen for the same word. With
        // that preference empty, GetOtherTranslations skips its request, so the new screen shows
        // no other-language pages.
        otFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(WordActivity.this);
                SharedPreferences.Editor editor = myPreferences.edit();

                editor.putString("dictionaryPlus","");
                editor.apply();
                Intent myIntent = new Intent(WordActivity.this, WordActivity.class);
                myIntent.putExtra("id",String.valueOf(wordID));
                safedkStartActivity(WordActivity.this,myIntent);

            }
        });

        // One player per screen, shared with streamAudio and Player.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Only non-premium online visits are counted. The count lives in the application object,
        // so it grows across screens, and the local copy is read later by onSupportNavigateUp.
        if (!isPremium()&&isNetworkConnected()) {
            ((GarvatecApp)getApplication()).wordActivityEntranceCount++;
            wordActivityEntranceCount = ((GarvatecApp)getApplication()).wordActivityEntranceCount;

            final Handler interCheckHandler = new Handler();
            final Runnable interCheckRunnable = new Runnable() {
                @Override
                public void run() {

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(WordActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Defaults to 120 when the wait has never been stored.
                    int interWaitSeconds = sharedPreferences.getInt("interWaitSeconds", 120);
                    long lastInterAction = sharedPreferences.getLong("lastInterAction", 0);
                    // On first use this stores now plus one day (86,400,000 ms). The elapsed time
                    // stays negative until then, so no ad loads during that day.
                    if (lastInterAction==0){
                        lastInterAction=System.currentTimeMillis()+86400000;
                        editor.putLong("lastInterAction",lastInterAction);


                    }
                    editor.apply();
                    // Loads an ad only when the last ad action is over 90 s old and the wait is
                    // positive. Example: dismissed 100 s ago gives 100000 > 90000, so it loads.
                    if ((System.currentTimeMillis() - lastInterAction) > 90000  &&interWaitSeconds>0) {
                        loadInterAd();
                    }
                }
            };

            interCheckHandler.removeCallbacks(interCheckRunnable);
            // Runs the check 200 ms after onCreate on the main thread.
            interCheckHandler.postDelayed(interCheckRunnable, 200);
        }

        LinearLayout onlineSourcesLayout1 = findViewById(R.id.onlineSourcesButton1);
        // Hidden while offline; the click listener is still attached below.
        if (!isNetworkConnected()){
            onlineSourcesLayout1.setVisibility(View.GONE);
        }
        onlineSourcesLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the word name and language id to the home screen for an online lookup.
                Intent intent = new Intent(WordActivity.this,HomeActivity.class);
                intent.putExtra("onlineWordName",word.wordName);
                intent.putExtra("onlineWordLanguageID",word.langId);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                safedkStartActivity(WordActivity.this,intent);

            }
        });
    }

    /**
     * Besides the speech rate, creates the speech engine, picks the locale, records the visit in
     * preferences and in the history table, then builds the history bar on the main thread.
     */
    private static class getSpeechRate extends AsyncTask<Void, Void, Void>{

        private final WeakReference<WordActivity> activityReference;

        public getSpeechRate(WordActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            WordActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }

            // Initialisation is asynchronous; only a non-success status sets the error flag that
            // speakAction checks.
            activity.textToSpeech=new TextToSpeech(activity.getApplicationContext(),  new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int initStatus) {
                    if(initStatus != TextToSpeech.SUCCESS) {
                        activity.TTSinitError=true;
                    }
                }

            });

            try {
                //this reads the saved settings
                SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

                // The rate is stored as tenths in a string: "10" gives 1.0 and "15" gives 1.5. The
                // division is done on the float field.
                String speechRateSTR = myPreferences.getString("speechRate","10");
                String locale0 = myPreferences.getString("locale0String","");
                String locale1 = myPreferences.getString("locale1String","");
                // Built from stored language strings; an empty preference gives a locale with an
                // empty language.
                activity.locale0 = new Locale(locale0);
                activity.locale1 = new Locale(locale1);
                if (activity.word.langId==1){
                    activity.locale=activity.locale1;
                }
                else {
                    activity.locale=activity.locale0;
                }

                activity.speechRate=  Integer.parseInt(speechRateSTR);
                activity.speechRate=activity.speechRate/10;

                SharedPreferences.Editor editor = myPreferences.edit();
                int historyCount = myPreferences.getInt("historyCount",1);
                editor.putString("historyWordName",activity.word.wordName);
                // Needs at least one translation. With none, the index throws, the catch resets
                // the rate to 1 and the history preferences are not written.
                editor.putString("historyTranslationName",activity.word.translationName[0]);
                editor.putString("historyWordID",String.valueOf(activity.wordID));
                // Defaults to 1, so the first recorded visit stores 2.
                editor.putInt("historyCount",historyCount+1);
                editor.apply();

            }
            catch (Exception e){
                // Any failure in the block above, including an unparsable rate, leaves normal
                // speed.
                activity.speechRate=1;
            }
            activity.textToSpeech.setSpeechRate(activity.speechRate);

            // adding word to history
            DBHelper dbHelper = new DBHelper(activity.getApplicationContext());
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Deletes then inserts, so the word keeps a single history row and gets it as a new
            // insert each visit.
            String[] queries = new String[] {
                    "DELETE FROM history WHERE wordID=" + activity.wordID + ";",
                    "INSERT INTO history (wordID) VALUES ("+activity.wordID+");"
            };

            // Each statement's failure is ignored on its own, so the insert still runs when the
            // delete fails.
            for (String query : queries) {
                try {
                    db.execSQL(query);
                } catch (SQLException ignored) {
                }
            }
            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            WordActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Runs after the inserts above, so the history query already sees this word's row.
            activity.createHistoryBar();
        }
    }

    /**
     * Fetches this word's translations into other languages from a configured service and groups
     * them into one page per language run. It sends a request only for a non-empty word and a
     * non-empty dictionary list that contains the source language code.
     */
    private static class GetOtherTranslations extends AsyncTask<Void, Void, Void> {

        private final WeakReference<WordActivity> activityReference;

        public GetOtherTranslations(WordActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            WordActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

            activity.otherTranslationsURL = myPreferences.getString("otherTranslationsURL","");
            activity.sourceLanguageParam = myPreferences.getString("sourceLanguageParam","");
            activity.dictionariesParam = myPreferences.getString("dictionariesParam","");
            activity.wordParam = myPreferences.getString("wordParam","");
            activity.otArrayName = myPreferences.getString("otArrayName","");
            activity.otWord = myPreferences.getString("otWord","");
            activity.otLanguage = myPreferences.getString("otLanguage","");
            String otherTranslationsDictionaries = myPreferences.getString("dictionaryPlus","");

            // For langId 0 the source is language 0 and the target language 1, in two- and
            // three-letter codes; otherwise they swap.
            if (activity.word.langId==0){
                activity.sourceLang = activity.getResources().getString(R.string.language02letter);
                activity.targetLang = activity.getResources().getString(R.string.language12letter);
                activity.sourceLangEX = activity.getResources().getString(R.string.language03letter);
                activity.targetLangEX = activity.getResources().getString(R.string.language13letter);
            }
            else {
                activity.sourceLang = activity.getResources().getString(R.string.language12letter);
                activity.targetLang = activity.getResources().getString(R.string.language02letter);
                activity.sourceLangEX = activity.getResources().getString(R.string.language13letter);
                activity.targetLangEX = activity.getResources().getString(R.string.language03letter);
            }
            HttpHandler sh = new HttpHandler();


            String key="";
            try {
                // Form-encodes the word for the query, so "la maison" becomes "la+maison".
                key = URLEncoder.encode(activity.word.wordName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                key="error";
            }

            String otherTranslationsJSON="";




        // When skipped, the response stays "", which is not null; parsing it throws JSONException,
        // and the catch leaves nothing found.
        if (activity.word.wordName!=null&&!activity.word.wordName.equals("")&&otherTranslationsDictionaries.length()>0&&otherTranslationsDictionaries.contains(activity.sourceLang)) {
            Calendar calendar = Calendar.getInstance();
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int mins = calendar.get(Calendar.MINUTE);
            String minute = "";
            if (mins>9){
                minute = String.valueOf(mins);
            }else {
                minute = "0"+mins;
            }
            // Four random digits, the two-digit minute and four more random digits; minute 7 is
            // padded to "07".
            String requestStamp =getRandomString(4)+minute+getRandomString(4);
            // Query order: word, source language, dictionary list, then the package name as "a"
            // and the stamp as "p".
            otherTranslationsJSON = sh.makeServiceCall(activity.otherTranslationsURL+activity.wordParam+"="+key+"&"+activity.sourceLanguageParam+"="+
                    activity.sourceLang+"&"+activity.dictionariesParam+"="+otherTranslationsDictionaries+"&a="+activity.getPackageName()+"&p="+requestStamp);

            }
            // A null response skips parsing and grouping entirely.
            if (otherTranslationsJSON != null){
                try {
                    JSONObject jsonObj = new JSONObject(otherTranslationsJSON);
                    JSONArray otJSONarray = jsonObj.getJSONArray(activity.otArrayName);
                    // An entry missing a configured field throws and ends the loop; entries added
                    // before it are kept.
                    activity.otherTranslationsFound = otJSONarray.length() != 0;
                    for (int i = 0; i < otJSONarray.length(); i++) {
                        JSONObject c = otJSONarray.getJSONObject(i);

                        String otFirst = c.getString(activity.otWord);
                        String otSecond = c.getString(activity.otLanguage);

                        activity.otherTranslations.add(new OtherTranslations(otFirst,otSecond));
                    }

                }catch (JSONException e) {

                }
                // Groups consecutive entries by language. Example, codes de,de,es,it,it: at i=2
                // the first run closes (count 2, de), at i=3 the second (1, es), after the loop
                // the last (2, it), leaving 3 languages. Arrays are sized by entry count, which no
                // number of runs can exceed.
                if (activity.otherTranslations.size()>0){
                    String[] translationNames = new String[activity.otherTranslations.size()];

                    String[] languageNames = new String[activity.otherTranslations.size()];
                    String[] languageNames2 = new String[activity.otherTranslations.size()];
                    int[] fakeIDs = new int[activity.otherTranslations.size()];
                    int[] countPerLanguage = new int[activity.otherTranslations.size()];

                    int count=0;
                    // Starts from the first entry's code; a language that reappears later starts a
                    // separate run.
                    String current = activity.otherTranslations.get(0).otherWordLanguage;
                    for (int i=0;i<activity.otherTranslations.size();i++){
                        translationNames[i]=activity.otherTranslations.get(i).otherWordName;
                        languageNames[i]=activity.otherTranslations.get(i).otherWordLanguage;
                        fakeIDs[i]=0;
                        if (!current.equals(languageNames[i])){
                            activity.howManyLanguagesFound++;
                            // The run just ended sits at index languages-1, and its code comes
                            // from the previous entry.
                            countPerLanguage[activity.howManyLanguagesFound - 1]=count;
                            current=languageNames[i];
                            languageNames2[activity.howManyLanguagesFound - 1]=activity.otherTranslations.get(i-1).otherWordLanguage;
                            count=1;
                        }
                        else {
                            count++;
                        }
                    }
                    // Closes the final run, which the loop never closes because no change follows
                    // it.
                    countPerLanguage[activity.howManyLanguagesFound]=count;
                    languageNames2[activity.howManyLanguagesFound]=activity.otherTranslations.get(activity.otherTranslations.size()-1).otherWordLanguage;
                    activity.howManyLanguagesFound++;
                    activity.otTranslations=translationNames;
                    activity.otLanguageNames=languageNames;
                    activity.otArrayListLanguageNames=languageNames2;
                    activity.fakeIDs = fakeIDs;
                    count=0;
                    int k=0;
                    // Copies each name into its run's array. count goes to -1 and then back to 0
                    // at a run's end, so the next entry opens a new array of that run's size.
                    for (int i=0;i<translationNames.length;i++){
                        if (count==0){

                            activity.otherTranslationsArrayList.add(new String[countPerLanguage[k]]);

                        }
                        activity.otherTranslationsArrayList.get(k)[count]=translationNames[i];
                        if (count==countPerLanguage[k]-1){
                            k++;
                            count=-1;
                        }
                        count++;
                    }


                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            WordActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Page counts change only here, on the main thread; the video and example fetch then
            // starts, so its pages are added after the language pages.
            activity.viewPagerAdapter.notifyDataSetChanged();
            new GetVideoMemory(activity).execute();
        }
    }

    /**
     * Fetches an example video and example sentences for the word from two configured services,
     * then adds a page for each one found. It also re-reads the other-translation settings and
     * language codes, so it works when started straight from onCreate.
     */
    private static class GetVideoMemory extends AsyncTask<Void, Void, Void> {

        private final WeakReference<WordActivity> activityReference;

        public GetVideoMemory(WordActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            WordActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

            activity.videoMemoryURL = myPreferences.getString("videoMemoryURL","");
            activity.translationMemoryURL = myPreferences.getString("translationMemoryURL","");
            activity.fromParam = myPreferences.getString("tmFromParam","");
            activity.destParam = myPreferences.getString("tmDestParam","");
            activity.phraseParam = myPreferences.getString("tmPhraseParam","");
            activity.firstName = myPreferences.getString("tmFirstName","");
            activity.secondName = myPreferences.getString("tmSecondName","");
            activity.tmArrayName = myPreferences.getString("tmArrayName","");
            activity.otherTranslationsURL = myPreferences.getString("otherTranslationsURL","");
            activity.sourceLanguageParam = myPreferences.getString("sourceLanguageParam","");
            activity.dictionariesParam = myPreferences.getString("dictionariesParam","");
            activity.wordParam = myPreferences.getString("wordParam","");
            activity.otArrayName = myPreferences.getString("otArrayName","");
            activity.otWord = myPreferences.getString("otWord","");
            activity.otLanguage = myPreferences.getString("otLanguage","");
            String otherTranslationsDictionaries = myPreferences.getString("dictionaryPlus","");


            if (activity.word.langId==0){
                activity.sourceLang = activity.getResources().getString(R.string.language02letter);
                activity.targetLang = activity.getResources().getString(R.string.language12letter);
                activity.sourceLangEX = activity.getResources().getString(R.string.language03letter);
                activity.targetLangEX = activity.getResources().getString(R.string.language13letter);
            }
            else {
                activity.sourceLang = activity.getResources().getString(R.string.language12letter);
                activity.targetLang = activity.getResources().getString(R.string.language02letter);
                activity.sourceLangEX = activity.getResources().getString(R.string.language13letter);
                activity.targetLangEX = activity.getResources().getString(R.string.language03letter);
            }
            HttpHandler sh = new HttpHandler();

            String videoJSON="";
            String exampleSentenceJSON="";


            if (activity.word.wordName!=null&&!activity.word.wordName.equals("")) {
                String key;
                try {
                    key = URLEncoder.encode(activity.word.wordName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    key="error";
                }
                // The video query takes the two-letter source and target codes and the encoded
                // word as "s", "t" and "k".
                String vmURL = activity.videoMemoryURL+"s="+activity.sourceLang+"&t="+activity.targetLang+"&k="+key;

                videoJSON = sh.makeServiceCall(vmURL);

            }
            if (videoJSON != null){
                try {
                    JSONObject jsonObj = new JSONObject(videoJSON);
                    // Each entry needs "video" and a numeric "start"; the stored exampleVideo ends
                    // up with the last entry.
                    JSONArray videoJSONarray = jsonObj.getJSONArray("videos");
                    activity.videoFound = videoJSONarray.length() != 0;
                    for (int i = 0; i < videoJSONarray.length(); i++) {
                        JSONObject c = videoJSONarray.getJSONObject(i);

                        String videoStr = c.getString("video");
                        int videoStart = Integer.parseInt(c.getString("start"));
                        activity.exampleVideo.setVideoID(videoStr);
                        activity.exampleVideo.setStartSecond(videoStart);
                    }



                }catch (JSONException e) {

                }
            }


            if (activity.word.wordName!=null&&!activity.word.wordName.equals("")) {
                // Stays "error" when encoding fails, and that text is then sent as the phrase.
                String key="error";
                try {
                    key = URLEncoder.encode(activity.word.wordName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String testForArticle = key;
                // strip a trailing German article (", die" / ", der" / ", das")
                if (testForArticle.length()>8&&(testForArticle.endsWith("%2C+die")||testForArticle.endsWith("%2C+der")||testForArticle.endsWith("%2C+das"))){
                    // Example: "Hund, der" encodes to "Hund%2C+der", and cutting 7 characters
                    // leaves "Hund". Requiring more than 8 characters keeps at least two before
                    // the article.
                    testForArticle=testForArticle.substring(0,testForArticle.length()-7);
                }
                // The translation-memory query uses the three-letter codes and the configured
                // parameter names.
                String tmURL = activity.translationMemoryURL+activity.fromParam+"="+activity.sourceLangEX+"&"+activity.destParam+"="+activity.targetLangEX+"&"+activity.phraseParam+"="+testForArticle;
                exampleSentenceJSON = sh.makeServiceCall(tmURL);


            }
            if (exampleSentenceJSON != null){
                try {
                    JSONObject jsonObj = new JSONObject(exampleSentenceJSON);
                    JSONArray esJSONarray = jsonObj.getJSONArray(activity.tmArrayName);
                    // Entries are appended, so examples keeps every sentence pair returned.
                    activity.exampleSentenceFound = esJSONarray.length() != 0;
                    for (int i = 0; i < esJSONarray.length(); i++) {
                        JSONObject c = esJSONarray.getJSONObject(i);

                        String first = c.getString(activity.firstName);
                        String second = c.getString(activity.secondName);

                        activity.examples.add(new ExampleSentence(first,second));
                    }

                }catch (JSONException e) {

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            WordActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Both found gives tabCount 4, so with 2 languages the pager has 6 pages, positions 0
            // to 5 as the tab map lists.
            if (activity.videoFound) {
                activity.tabCount++;
            }
            if (activity.exampleSentenceFound) {
                activity.tabCount++;
            }
            // The mediator re-titles tabs from the same flags after this change.
            activity.viewPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests an interstitial with the ad unit id from resources and keeps it in mInterstitialAd
     * once loaded. Dismissal records the time and leaves the screen, since onSupportNavigateUp
     * does not go back itself when it shows the ad.
     */
    public void loadInterAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,getString(R.string.interBannerAdID), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        mInterstitialAd = null;
                        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(WordActivity.this);
                        SharedPreferences.Editor editor = myPreferences.edit();
                        // This timestamp feeds the 90 s check in onCreate and the wait check in
                        // onSupportNavigateUp.
                        editor.putLong("lastInterAction",System.currentTimeMillis());
                        editor.apply();
                        // Completes the Up navigation that was held back while the ad was on
                        // screen.
                        onBackPressed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                        // Without a reference, the next Up press goes back directly.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves no ad, so Up navigation goes straight back.
                mInterstitialAd = null;
            }
        });
    }
    /**
     * Non-null only between a successful load and the ad being shown, failing to show or being
     * dismissed.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Builds a string of the given length from ALLOWED_CHARACTERS; size 4 gives something like
     * "0381". It uses a new Random each call.
     */
    private static String getRandomString(int sizeOfRandomString)
    {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for(int i=0; i<sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Adds one tappable label per history row to the history bar; each label reopens this screen
     * for that word.
     */
    private void createHistoryBar(){
        LinearLayout historyBar = findViewById(R.id.historyBar);

        Cursor cursor = wordRepo.getHistory10();

        // Reading starts at the cursor's current row without moving it first, so the cursor from
        // getHistory10 must already be on its first row.
        if (cursor != null && cursor.getCount() >= 1) {
            try {
                do {
                    // Kept as a string because onCreate reads the "id" extra with getStringExtra
                    // and parses it.
                    final String wIDBar = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    final String wordName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    TextView textView = new TextView(WordActivity.this);
                    textView.setText(wordName);
                    // Left 30 px and right 20 px, which spaces the labels along the bar.
                    textView.setPadding(30,0,20,0);

                    textView.setTextColor(Color.parseColor("#F8BCD1"));
                    textView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            Intent myIntent = new Intent(WordActivity.this, WordActivity.class);
                            myIntent.putExtra("id", wIDBar);
                            safedkStartActivity(WordActivity.this, myIntent);
                            // Plays the half-opacity fade on the tapped label.
                            view.startAnimation(buttonClick);
                        }
                    });

                    historyBar.addView(textView);
                } while (cursor.moveToNext());
            } catch (SQLException e) {
            } finally {
                // Closes the cursor even when a row read throws.
                cursor.close();
            }

        }
    }

    /**
     * True whenever some network is active, without checking that it can reach the services.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.word_menu, menu);
        // Keeps the items for later: add2Favourites and selectNewFav change wordFavButton, so they
        // rely on this menu having been created.
        this.menu = menu;
        wordCopyButton  = this.menu.findItem(R.id.wordCopyButton);
        wordSpeakButton  = this.menu.findItem(R.id.wordSpeakButton);
        wordFavButton  = this.menu.findItem(R.id.wordFavButton);
        // Only favourites switch to the filled icon here; others keep the icon from the menu
        // resource.
        if (word.isFav==1){
            wordFavButton.setIcon(R.drawable.ic_favorite_white_24dp);
        }
        return true;
    }
    /**
     * Chooses how to say the word. The engine is used when it started without error and reports
     * exactly LANG_AVAILABLE for the word's locale. Otherwise it streams audio when online, or
     * shows a connection message.
     */
    public void speakAction(){
        String textSTR = wordNameTextView.getText().toString();
        // textToSpeech stays null until getSpeechRate has run, so an early tap falls through to
        // streaming.
        if(!TTSinitError&&textToSpeech!=null&&textToSpeech.isLanguageAvailable(locale)==TextToSpeech.LANG_AVAILABLE){
            Snackbar snackbar = Snackbar.make(linearLayout, textSTR, Snackbar.LENGTH_SHORT);
            TextView snackBarText = snackbar.getView().findViewById(R.id.snackbar_text);
            snackBarText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_volume_up_white_24dp, 0);
            snackbar.show();
            ttsGreater21(textSTR,locale);
        }else if(isNetworkConnected()) {
            // Uses the two-letter source code set by the background tasks.
            streamAudio(textSTR,sourceLang);
            Snackbar snackbar = Snackbar.make(linearLayout, textSTR, Snackbar.LENGTH_SHORT);
            TextView snackBarText = snackbar.getView().findViewById(R.id.snackbar_text);
            snackBarText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_volume_up_white_24dp, 0);
            snackbar.show();

        }
        else {
            Snackbar snackbar = Snackbar.make(linearLayout, getResources().getString(R.string.connection_problem), Snackbar.LENGTH_SHORT);
            TextView snackBarText = snackbar.getView().findViewById(R.id.snackbar_text);
            snackBarText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sentiment_very_dissatisfied_white_18dp, 0);
            snackbar.show();
        }

    }
    /**
     * Toggles playback. Example: the first tap builds the request and prepares it through Player,
     * the second pauses, and the third resumes without fetching again. After completion, the
     * listener set in Player resets the flags, so the next tap fetches again.
     */
    public void streamAudio(String text, String textLanguage) {

        String key="";
        try {
            key = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!playPause) {
            if (initialStage) {
                // The text is form-encoded, and textlen is the length of the raw text.
                String audioURL ="http://translate.google.com/translate_tts?q="+key+"&tl="+textLanguage+"&total=1&idx=0&textlen="+text.length()+"&tk=283800&client=tw-ob";
                new Player(this).execute(audioURL);
            } else {
                if (!mediaPlayer.isPlaying())
                    mediaPlayer.start();
            }

            playPause = true;

        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();

            }
            playPause = false;
        }
    }
    /**
     * Built in onCreate as the word, a colon and its translations.
     */
    String stringToShare;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; others go to the platform default.
        switch (item.getItemId()){
            case R.id.wordCopyButton:
                copyAction();
                return true;
            case R.id.wordSpeakButton:
                speakAction();
                return true;
            case R.id.shareWordButton:
                try {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "WORDAPP";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody);
                    // Appends a line break and a site line after the word and translations.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, stringToShare + " \n wordapp.example");
                    safedkStartActivity(WordActivity.this, Intent.createChooser(sharingIntent, "choose one"));

                }catch(Exception e)
                {
                }
                return true;
            case R.id.wordFavButton:
                add2Favourites();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies only the word name, not its translations, and echoes it in a snackbar with a copy
     * icon.
     */
    public void copyAction(){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("word", word.wordName);
        clipboard.setPrimaryClip(clip);
        Snackbar snackbar = Snackbar.make(linearLayout, word.wordName, Snackbar.LENGTH_SHORT);
        TextView snackBarText = snackbar.getView().findViewById(R.id.snackbar_text);
        snackBarText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_content_copy_white_24dp, 0);
        snackbar.show();
    }

    /**
     * Toggles the favourite in memory, updates the icon and preferences at once, then saves
     * through selectNewFav. Example: count 3 and a removal stores 2 and passes (3, 0), so a
     * replacement is picked; an addition stores 4, passes (3, 1) and only saves the flag.
     */
    public void add2Favourites(){

        // Disabled here and re-enabled by selectNewFav once the save ends.
        wordFavButton.setEnabled(false);

        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(WordActivity.this);
        SharedPreferences.Editor editor = myPreferences.edit();
        // Defaults to 0 when never stored, as ExerciseActivity reads it. It is read before the
        // toggle and passed on as params[0].
        int favCount = myPreferences.getInt("favCount",0);
        if (word.isFav==1){
            word.isFav=0;
            wordFavButton.setIcon(R.drawable.ic_favorite_border_white_24dp);
            Snackbar snackbar = Snackbar.make(linearLayout, R.string.removed, Snackbar.LENGTH_SHORT);
            TextView snackBarText = snackbar.getView().findViewById(R.id.snackbar_text);
            snackBarText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sentiment_neutral_white_18dp, 0);
            snackbar.show();
            editor.putInt("favCount",favCount-1);

        }
        else {
            word.isFav=1;
            wordFavButton.setIcon(R.drawable.ic_favorite_white_24dp);
            Snackbar snackbar = Snackbar.make(linearLayout, R.string.added, Snackbar.LENGTH_SHORT);
            TextView snackBarText = snackbar.getView().findViewById(R.id.snackbar_text);
            snackBarText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mood_white_18dp, 0);
            snackbar.show();
            editor.putString("favWordName",word.wordName);
            // Makes this word the stored current favourite; it needs at least one translation.
            editor.putString("favTranslationName",word.translationName[0]);
            editor.putString("favWordID",String.valueOf(wordID));
            editor.putInt("favCount",favCount+1);
        }

        editor.apply();

        // Passes the count read before the toggle, which selectNewFav compares with 1.
        new selectNewFav(this).execute(favCount,word.isFav);
    }
    /**
     * Uses the older speak overload, with the utterance id carried in the parameter map.
     */
    private void ttsUnder20(String text, Locale locale) {
        HashMap<String, String> map = new HashMap<>();
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        // Each call sets the language first, then QUEUE_FLUSH drops anything still queued.
        textToSpeech.setLanguage(locale);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    private void ttsGreater21(String text, Locale locale) {
        // Utterance id from this activity's hash code, so every utterance of one screen shares it.
        String utteranceId=this.hashCode() + "";
        textToSpeech.setLanguage(locale);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null,utteranceId);
    }
    @Override
    protected void onDestroy() {
        // Stops speech first, then shuts the engine down to release it, and releases the player.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
        // Passes the lifecycle on to loadNextAd only when one has been set.
        if (loadNextAd!=null){
            loadNextAd.onDestroy();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (loadNextAd!=null){
            // Forwards resume to loadNextAd when one has been set.
            loadNextAd.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (loadNextAd!=null){
            // Forwards pause to loadNextAd when one has been set.
            loadNextAd.onPause();
        }
    }

    /**
     * Matches running services by fully qualified class name; newer platforms list only the
     * caller's own services here.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prepares the shared player for an audio URL on a worker thread and starts it on the main
     * thread. The result is true on success and false on any caught failure.
     */
    private static class Player extends AsyncTask<String, Void, Boolean> {

        private final WeakReference<WordActivity> activityReference;

        public Player(WordActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean prepared = false;

            WordActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }

            try {
                Map<String, String> header = new HashMap<>();
                // The stream is requested with a desktop browser User-Agent header.
                header.put("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko");

                activity.mediaPlayer.setDataSource(activity.getApplicationContext() , Uri.parse(strings[0]) , header);
                // After playback ends, the player is stopped and reset to idle and the flags are
                // cleared, so the next tap sets a new data source.
                activity.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        activity.initialStage = true;
                        activity.playPause = false;
                        activity.mediaPlayer.stop();
                        activity.mediaPlayer.reset();

                    }
                });

                // Blocks until the stream is ready, which is why it runs off the main thread.
                activity.mediaPlayer.prepare();

                prepared = true;
            } catch (IllegalArgumentException e) {
                // Leaves prepared at its initial false.
                Log.d("IllegalArgument", e.getMessage());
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

            WordActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // Runs on the main thread; initialStage false then makes later taps resume instead
                // of fetching again.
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
     * Only Base64-decodes with DEFAULT flags and builds a String with the platform default
     * charset; no key is involved.
     */
    public static String decrypt(String strEncoded) {
        byte[] valueDecoded = android.util.Base64.decode(strEncoded, android.util.Base64.DEFAULT);
        return new String(valueDecoded);

    }

    /**
     * Logs a debug line and starts the activity; a null intent is ignored.
     */
    public static void safedkStartActivity(WordActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/garvatec/frfa/WordActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Lifecycle events are forwarded to loadNextAd in onResume, onPause and onDestroy when it is
     * set.
     */
    LoadNextAd loadNextAd;
    loadOnErrorAdCls loadOnErrorAd;
    boolean isAdShown = false;
    /**
     * Maps page positions to fragments, with N as howManyLanguagesFound: 0 is local translations,
     * 1 to N are other languages, N+1 is notes, N+2 is examples or video, and N+3 is video.
     * Positions outside these fall back to notes.
     */
    public class ViewPagerAdapter extends FragmentStateAdapter {

        public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {

            if (position == 0) {
                Fragment fragment = new Translations2Fragment();
                Bundle bundle = new Bundle();
                // Passes the word's arrays and language, which the translations page reads by
                // these keys.
                bundle.putStringArray("translationNames", word.translationName);
                bundle.putStringArray("catNames", word.catName);
                bundle.putIntArray("translationIDs", word.translationID);
                bundle.putInt("langId", word.langId);
                bundle.putString("wordName",word.wordName);
                fragment.setArguments(bundle);
                return fragment;
            } else if (position > 0 && position < howManyLanguagesFound+1) {
                if (otherTranslationsFound) {
                    Fragment fragment = new translationsFragment();
                    Bundle bundle = new Bundle();
                    // The run at position minus one; its ids array is fakeIDs, which is sized for
                    // all entries, not just this run.
                    bundle.putStringArray("translationNames", otherTranslationsArrayList.get(position - 1));
                    bundle.putIntArray("translationIDs", fakeIDs);
                    bundle.putBoolean("isOnline",true);
                    fragment.setArguments(bundle);
                    return fragment;
                }
                else {
                    // Marks notes as placed here, so position N+1 and its title no longer hold
                    // notes.
                    isNoteShown=true;
                    return new notesFragment();

                }
            }
            else if (position == howManyLanguagesFound+1 &&!isNoteShown){
                return new notesFragment();
            }

            else if (position == howManyLanguagesFound+2){
                if (exampleSentenceFound) {
                    Fragment fragment = new examplesFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("exampleVideoSTR", examples);
                    bundle.putString("wordName", word.wordName);
                    bundle.putStringArray("translationNames", word.translationName);

                    fragment.setArguments(bundle);
                    return fragment;
                }
                else {
                    Gson gson = new Gson();
                    // The fragment receives the video as a Gson JSON string under
                    // "exampleVideoSTR".
                    String JSONexampleVideo = gson.toJson(exampleVideo);

                    Fragment fragment = new VideoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("exampleVideoSTR", JSONexampleVideo);
                    fragment.setArguments(bundle);
                    return fragment;
                }
            }
            else if (position == howManyLanguagesFound+3){
                // Only reachable when tabCount is 4, that is when examples and video were both
                // found.
                Gson gson = new Gson();
                String JSONexampleVideo = gson.toJson(exampleVideo);

                Fragment fragment = new VideoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("exampleVideoSTR", JSONexampleVideo);
                fragment.setArguments(bundle);
                return fragment;
            }
            // Used for any other position, for example N+1 after isNoteShown was set.
            return new notesFragment();
        }

        @Override
        public int getItemCount() {
            // Example: offline gives 2+0 pages; 2 languages with a video only give 3+2 = 5.
            return tabCount+howManyLanguagesFound;
        }
    }
    private int wordActivityEntranceCount=0;
    /**
     * Also refreshes adOrder from preferences as it reads the premium flag.
     */
    private boolean isPremium() {
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        adOrder = myPreferences.getString("adOrder","2");
        return myPreferences.getBoolean("isPremium",false);
    }
    /**
     * newInstance stores the section number in the arguments; onCreateView inflates fragment_main
     * without reading it.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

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
            return inflater.inflate(R.layout.fragment_main, container, false);
        }
    }

    /**
     * Decides between showing the interstitial and going back. With the default 120 s wait the
     * entry threshold is 120 % 10 + 1 = 1, so from the second counted entry an ad shows once more
     * than 120,000 ms have passed. The ad must also be loaded, and the user non-premium and
     * online.
     */
    @Override
    public boolean onSupportNavigateUp() {
        long currentTime = System.currentTimeMillis();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WordActivity.this);

        long lastInterAction = preferences.getLong("lastInterAction", 0);
        int interWaitSeconds = preferences.getInt("interWaitSeconds", 120);
        // Depends on the last digit of the wait: 125 gives a threshold of 6 entries.
        int entryThreshold = (interWaitSeconds % 10) + 1;
        boolean isInterstitialReady = wordActivityEntranceCount > entryThreshold;
        boolean conditionsMet = isInterstitialReady
                && (currentTime - lastInterAction) > interWaitSeconds * 1000L
                && !isPremium()
                && isNetworkConnected();

        // Without an ad or with any condition failing, the screen goes back at once.
        if (!conditionsMet || mInterstitialAd == null) {
            onBackPressed();
            return false;
        }

        // Going back is left to the dismissal callback in loadInterAd.
        mInterstitialAd.show(WordActivity.this);

        // Returns false on both paths, because navigation is done through onBackPressed rather
        // than the default Up handling.
        return false;
    }
}
