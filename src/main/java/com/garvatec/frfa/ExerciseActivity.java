/*
 * Runs a timed multiple-choice vocabulary quiz: a word is shown and the player picks its meaning
 * among six cards, hears it spoken, and gets a score report after the round. onCreate wires the
 * setup screen and reads favourite counts. The start button calls initVars and then the getReady
 * task, which queries the word database on a background thread, fills the question list and the
 * option arrays, and shows the first question. checkAnswer and nextQuestion share the counters and
 * the isReportShowing flag to step through the round. At the end, nextQuestion ends in showReport,
 * either directly or after an interstitial ad closes. speakAction speaks words via the device
 * TextToSpeech engine or falls back to streamed audio played by the Player task.
 */
package com.garvatec.frfa;

import android.app.ActivityManager;
import android.content.Context;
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Most state lives in package-visible fields so that the static AsyncTask classes, which hold the
 * activity only through a WeakReference, can read and write it from their callbacks.
 */
public class ExerciseActivity extends AppCompatActivity{
    /**
     * Shared by the start, home and again buttons as a brief fade to half opacity on tap.
     */
    private final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);


    /**
     * Questions of the current round, at most ten; getReady clears and refills it, and the
     * ListView adapter reads it.
     */
    List<Ques> ques = new ArrayList<>();
    /**
     * Receives the meaning of any cursor row whose word id repeats the previous row's; the quiz
     * cards never read it.
     */
    String optionsList[] = new String[200];
    /**
     * Wrong-answer candidates in language 0, up to 60 per round. Question i reads its six cards
     * from slots 6*i to 6*i+5, so ten questions use all 60 slots.
     */
    String optionsList0[] = new String[60];
    /**
     * Same layout as optionsList0, for language 1; a question in language 0 draws its wrong
     * options from here.
     */
    String optionsList1[] = new String[60];


    private ListView lv;
    private TextToSpeech textToSpeech;
    CardView op1_card_view, op2_card_view, op3_card_view, op4_card_view, op5_card_view, op6_card_view, exCV, repCV;
    Button startButton;
    LinearLayout linearLayout, reportButtonsLL;
    ProgressBar simpleProgressBar;
    TextView op1TextView, op2TextView, op3TextView, op4TextView, op5TextView, op6TextView;
    private Menu menu;
    /**
     * Card number 1 to 6 that holds the correct meaning for the question on screen.
     */
    int theAnswer = 0;
    /**
     * Count of questions already put on screen this round; the question it indexes is the next one
     * to show, not the current one.
     */
    int currentQues = 0;
    /**
     * Language of the word on screen; checkAnswer speaks the chosen option in the other language.
     */
    int currentLanguageID = 0;
    Handler handler;
    Runnable runnableCode;
    float speechRate = 1;
    Locale locale, locale1, locale0;
    /**
     * Doubles as an input lock: while true, checkAnswer ignores taps, covering both the report
     * screen and the pause before the next question.
     */
    boolean isReportShowing = false;
    /**
     * totalTrue is the score shown in the report; totalFalse drives the three heart icons and the
     * rule that advances after the third miss.
     */
    int totalTrue=0, totalFalse=0;
    String speakLanguage, speakLanguage0, speakLanguage1;
    private MediaPlayer mediaPlayer;
    /**
     * playPause and initialStage form the small state machine streamAudio uses with mediaPlayer;
     * ttsProblem is set when the first TextToSpeech engine fails to start.
     */
    private boolean playPause, ttsProblem = false, initialStage = true;
    private InterstitialAd mInterstitialAd;
    /**
     * selectedLanguage is 0 or 1 to restrict questions to one language, or 2 for both. The fav
     * counts are the favourite words per language, used to disable language choices in favourites
     * mode.
     */
    int selectedLanguage = 2, questionCount=0, fav0Count=0, fav1Count=0;
    boolean isSourceFav = false;
    /**
     * TTSinitError reports a failed start of the engine that getSpeechRate creates, and
     * speakAction checks it; isPremiumNow is cached once in onCreate and suppresses all ad work.
     */
    boolean TTSinitError=false, isPremiumNow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);

        // The premium flag is cached here, and an interstitial is requested up front only for
        // non-premium users with a network, so it may be ready when the round ends.
        if(!(isPremiumNow = isPremium()))
            if(isNetworkConnected()){
                loadAdmobInterAd();
            }

        // A first engine with default settings; getSpeechRate replaces it shortly after with one
        // configured from preferences.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.SUCCESS){
                    Toast.makeText(getApplicationContext(),":(",Toast.LENGTH_SHORT).show();
                    ttsProblem =true;
                }
            }
        });


        new getSpeechRate(this).execute();

        simpleProgressBar   = findViewById(R.id.exProgressBar);
        simpleProgressBar.setVisibility(View.INVISIBLE);


        repCV = findViewById(R.id.rep_card_view);
        repCV.setVisibility(View.VISIBLE);

        startButton = findViewById(R.id.startButton); startButton.setVisibility(View.VISIBLE);

        exCV = findViewById(R.id.ex_card_view);
        exCV.setVisibility(View.INVISIBLE);

        reportButtonsLL = findViewById(R.id.reportButtonsLL);
        reportButtonsLL.setVisibility(View.INVISIBLE);

        RadioButton radioButton01 = findViewById(R.id.radio01);
        radioButton01.setText(getResources().getString(R.string.language0Name)+" + "+getResources().getString(R.string.language1Name));
        // initVars must run before getReady, because getReady's onPreExecute touches lv and the
        // option cards that initVars looks up.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                repCV.setVisibility(View.INVISIBLE);
                startButton.setVisibility(View.GONE);
                exCV.setVisibility(View.VISIBLE);
                reportButtonsLL.setVisibility(View.VISIBLE);
                initVars();
                new getReady(ExerciseActivity.this).execute();
            }
        });

        RadioGroup radioGroupLanguage = findViewById(R.id.radioLanguage);
        // The radio ids map to 0, 1 and 2 (both languages), and that value is pasted into the
        // getReady query.
        radioGroupLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.radio0:
                        selectedLanguage = 0;
                        break;
                    case R.id.radio1:
                        selectedLanguage = 1;
                        break;
                    case R.id.radio01:
                        selectedLanguage = 2;
                        break;
                }
            }
        });

        RadioGroup radioGroupFavAll = findViewById(R.id.radioFavAll);
        // Switching to favourites disables each language that has no favourite words. If that
        // language was selected, the choice moves to both languages, so a round never starts from
        // an empty pool. Switching back to all re-enables both language buttons.
        radioGroupFavAll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.radioFav:
                        isSourceFav = true;
                        // Example: fav0Count 0 and selectedLanguage 0 checks radio01, sets
                        // selectedLanguage to 2, and disables radio0.
                        if(fav0Count <1){
                            if(selectedLanguage == 0){
                                RadioButton radioButton01 = findViewById(R.id.radio01);
                                radioButton01.setChecked(true); selectedLanguage = 2; }

                            RadioButton radioButton0 = findViewById(R.id.radio0);
                            radioButton0.setEnabled(false);}
                            if(fav1Count <1){
                                if(selectedLanguage == 1) {
                                RadioButton radioButton01 = findViewById(R.id.radio01);
                                radioButton01.setChecked(true);
                                selectedLanguage = 2;
                            }
                            RadioButton radioButton1 = findViewById(R.id.radio1);
                            radioButton1.setEnabled(false);}

                        break;
                    case R.id.radioAll:
                        isSourceFav= false;
                        findViewById(R.id.radio0).setEnabled(true);
                        findViewById(R.id.radio1).setEnabled(true);
                        break;
                }
            }
        });

        linearLayout = findViewById(R.id.linear_lay);
        speakLanguage0 = getString(R.string.language02letter);

        speakLanguage1 = getString(R.string.language12letter);



        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The favourites option starts disabled in the layout and is enabled only when the stored
        // favCount preference is positive.
        int favCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("favCount", 0);
        if(favCount>0){
            Button radioFav = findViewById(R.id.radioFav);
            radioFav.setEnabled(true);}
        // Favourites per language, for the favourites mode above.
        SQLiteDatabase favDatabase = new DBHelper(this).getReadableDatabase();
        // One row per language with favourites. Rows for langId 0 fill fav0Count and any other
        // langId fills fav1Count; a language without favourites keeps its count at 0.
        Cursor favCursor = favDatabase.rawQuery(
                "SELECT langId, COUNT(*) FROM word WHERE isFav=? GROUP BY langId", new String[]{"1"});
        while (favCursor.moveToNext()) {
            if (favCursor.getInt(0) == 0) fav0Count = favCursor.getInt(1); else fav1Count = favCursor.getInt(1);
        }
        favCursor.close();
        favDatabase.close();
    }

    /**
     * Requests one interstitial. Once it loads, the full-screen callbacks tie it to the end of the
     * round: the report appears after the ad is dismissed or fails to show, and a dismissal also
     * starts loading the next ad.
     */
    private void loadAdmobInterAd(){
        MobileAds.initialize(ExerciseActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // On a failed load mInterstitialAd stays null, and nextQuestion then shows the report
        // without an ad.
        InterstitialAd.load(this,getString(R.string.interBannerAdID), adRequest, new InterstitialAdLoadCallback(){
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;

                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        showReport();
                        loadAdmobInterAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                        showReport();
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
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.exercise_menu, menu);
        // Kept so getReady and checkAnswer can swap the three heart icons; those calls assume the
        // menu was already created.
        this.menu = menu;

        return true;
    }

    /**
     * Loads speech settings off the main thread and installs a fresh TextToSpeech engine with
     * them.
     */
    public static class getSpeechRate extends AsyncTask<Void, Void, Void> {
        private final WeakReference<ExerciseActivity> activityReference;

        // only retain a weak reference to the activity
        public getSpeechRate(ExerciseActivity context) {
            activityReference = new WeakReference<>(context);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... urls) {
            // get a reference to the activity if it is still there
            ExerciseActivity activity = activityReference.get();
            // The activity may be gone by the time the task runs; then nothing is changed.
            if (activity == null || activity.isFinishing()) return null;

            // The engine made in onCreate is let go before this one takes its place.
            activity.textToSpeech.shutdown();
            activity.textToSpeech = new TextToSpeech(activity.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if(status != TextToSpeech.SUCCESS){
                        // Failure of this engine sets TTSinitError, not ttsProblem. speakAction
                        // then streams audio instead.
                        activity.TTSinitError = true;
                    }
                }
            });

            try{
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

                // The rate is stored as a string of tenths: "15" parses to 15 and becomes 1.5f. A
                // value that does not parse falls into the catch and leaves the rate at 1.
                String speechRateP = prefs.getString("speechRate", "1");


                String locale0String =prefs.getString("locale0String", "");
                String locale1String =prefs.getString("locale1String", "");

                // The two speech locales are built from language codes in preferences. An absent
                // preference gives a Locale with an empty language.
                activity.locale0 = new Locale(locale0String);
                activity.locale1 = new Locale(locale1String);

                activity.speechRate = Integer.parseInt(speechRateP) / 10.0f;
            }catch(Exception e){
                activity.speechRate=1;
            }

            activity.textToSpeech.setSpeechRate(activity.speechRate);
            return null;
        }

        protected void onPostExecute(Void result) {}
    }


    /**
     * Prepares and starts one round. onPreExecute resets counters and the UI, doInBackground loads
     * questions and distractors from the database, and onPostExecute binds the list and shows the
     * first question. The start and again buttons both run it.
     */
    public static class getReady extends AsyncTask<Void, Void, Void> {
        private final WeakReference<ExerciseActivity> activityReference;

        // only retain a weak reference to the activity
        public getReady(ExerciseActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ExerciseActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return;
            //updating UI
            activity.exCV.setVisibility(View.INVISIBLE);
            activity.simpleProgressBar.setVisibility(View.VISIBLE);
            activity.repCV.setVisibility(View.INVISIBLE);
            // Resetting the score and the position here means "again" starts a new round with no
            // leftover state.
            activity.isReportShowing = false;
            activity.totalTrue=0;
            activity.totalFalse=0;
            activity.currentQues = 0;
            // doInBackground refills ques, which the list of the last round still shows; the list
            // gets it back in onPostExecute.
            activity.lv.setAdapter(null);
            activity.op1_card_view.setBackgroundColor(activity.getResources().getColor(R.color.exerciseOptions));
            activity.op2_card_view.setBackgroundColor(activity.getResources().getColor(R.color.exerciseOptions));
            activity.op3_card_view.setBackgroundColor(activity.getResources().getColor(R.color.exerciseOptions));
            activity.op4_card_view.setBackgroundColor(activity.getResources().getColor(R.color.exerciseOptions));
            activity.op5_card_view.setBackgroundColor(activity.getResources().getColor(R.color.exerciseOptions));
            activity.op6_card_view.setBackgroundColor(activity.getResources().getColor(R.color.exerciseOptions));
        }

        protected Void doInBackground(Void... urls) {

            // get a reference to the activity if it is still there
            ExerciseActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return null;

            DBHelper controller = new DBHelper(activity.getApplicationContext());
            SQLiteDatabase database = controller.getReadableDatabase();

            String favWord = "";
            String otherFav="";

            // Favourites mode adds "AND isFav=1". Otherwise, names of 30 or more characters are
            // excluded so the options fit on the cards.
            if(activity.isSourceFav){favWord = " AND isFav=1 ";
                otherFav="";}else{otherFav =" AND LENGTH(name)<30 ";}

            String langFilter=" AND langId="+activity.selectedLanguage;

            String languageOnly="";
            // Value 2 means both languages, so no langId filter is added. Example:
            // selectedLanguage 1 adds " AND langId=1".
            if(activity.selectedLanguage==2){
                languageOnly="";
            }else{
                languageOnly =langFilter;
            }


            // The CTE keeps words without '.', apostrophe, ',' or '!' that have more than two
            // translation rows, and picks 11 at random. The outer query joins each picked word to
            // its translations and groups by word id, giving one row per word with a translation's
            // name and id. The final LIMIT 10 caps the round at ten questions.
            String select = "WITH FilteredWords AS ( "+
                    "SELECT " +
                    "    w._id, w.name " +
                    "   FROM " +
                    "       word w " +
                    "   JOIN " +
                    "       translation t ON w._id = t.idWord " +
                    "    WHERE w.name NOT LIKE '%.%' AND w.name NOT LIKE '%''%' AND w.name NOT LIKE '%,%' AND w.name NOT LIKE '%!%' "+
                    languageOnly+
                    favWord+
                    otherFav+
                    "         AND t.idWord IN (SELECT idWord FROM translation GROUP BY idWord HAVING COUNT(*) > 2 " +
                    " ) " +
                    "    ORDER BY RANDOM() " +
                    "   LIMIT 11" +
                    ") " +
                    "SELECT " +
                    "    w._id, " +
                    "   w.name, " +
                    "   w.langId, " +
                    "   wt.name AS translationsName, " +
                    "   wt._id AS tID " +
                    "FROM " +
                    "   word w " +
                    "JOIN " +
                    "    FilteredWords fw ON w._id = fw._id " +
                    "JOIN " +
                    "   translation t ON w._id = t.idWord " +
                    "JOIN " +
                    "    word wt ON wt._id = t.idTranslation " +
                    "GROUP BY " +
                    "   w._id " +
                    "LIMIT 10;";
            Log.e("TAG","select="+select);

            Cursor cursor = database.rawQuery(select, null );

            // With no row (e.g. only favourites of fewer than three translations) no round starts;
            // onPostExecute then shows the setup again.
            if (!cursor.moveToFirst()) {
                cursor.close();
                database.close();
                activity.ques.clear();
                return null;
            }

            final int IDColumn              = 0;
            final int WordColumn            = 1;
            final int LangIdColumnWord      = 2;
            final int meaningColumn         = 3;
            final int translationIDColumn   = 4;
            // curID starts at 0, so the first row always creates a question; j is the fill
            // position in optionsList.
            int curID=0, j=0;
            String q_translation_id = "";
            try{
                activity.questionCount=0;
                activity.ques.clear();
                do{
                    // The first row of each word id becomes a Ques with the translation as its
                    // correct meaning. questionCount counts these, and nextQuestion uses it to
                    // detect the end of the round.
                    if(curID !=cursor.getInt(IDColumn)){
                        activity.ques.add(new Ques(
                                cursor.getInt(IDColumn),
                                cursor.getString(WordColumn),
                                cursor.getString(meaningColumn),
                                cursor.getInt(LangIdColumnWord)
                        ));
                        curID = cursor.getInt(IDColumn);

                        activity.questionCount++;
                    }else{
                        activity.optionsList[j]=cursor.getString(meaningColumn);
                        j++;
                    }
                    // Collects every translation id of the round, e.g. ",17,42", for the NOT IN
                    // filter of the distractor query.
                    q_translation_id +=","+cursor.getInt(translationIDColumn);
                }while(cursor.moveToNext());
            }finally{
                cursor.close();
            }


            // The ids without the leading comma, so no meaning of this round is a wrong option.
            String translationIds = q_translation_id.substring(1);
            // Draws up to 60 random names per language, skipping this round's correct
            // translations, so a wrong card cannot repeat a right answer. UNION ALL keeps the two
            // halves separate so each can be routed by langId.
            select ="SELECT * FROM "+
                    "("+
                    "SELECT name, langId FROM word w Where _id NOT IN ("+translationIds+") AND langId=0 ORDER BY RANDOM() LIMIT 60 "+
                    ")"+

                    "UNION ALL "+

                    "SELECT * FROM "+
                    "("+
                    "SELECT name, langId FROM word w Where _id NOT IN ("+translationIds+") AND langId=1 ORDER BY RANDOM() LIMIT 60 "+
                    ") ";
            cursor = database.rawQuery(select, null );

            cursor.moveToFirst();

            final int qWordColumn     = 0;
            final int qLangIdColumn     = 1;

            int j0 = 0, j1 =0;
            try{

                do{
                    // Rows are split by language so each question can take wrong options in the
                    // language opposite its word.
                    if(cursor.getInt(qLangIdColumn)==0){
                        activity.optionsList0[j0]=cursor.getString(qWordColumn);
                        j0++;

                    }else{
                        activity.optionsList1[j1]=cursor.getString(qWordColumn);
                        j1++;

                    }
                }while(cursor.moveToNext());
            }finally{
                cursor.close();
            }
            database.close();

            return null;
        }


        protected void onPostExecute(Void result) {
            // get a reference to the activity if it is still there
            ExerciseActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return;
            // An empty list means the query found no usable words. Setup is shown again instead of
            // a quiz.
            if (activity.ques.isEmpty()) {
                activity.simpleProgressBar.setVisibility(View.GONE);
                activity.reportButtonsLL.setVisibility(View.INVISIBLE);
                activity.repCV.setVisibility(View.VISIBLE);
                activity.startButton.setVisibility(View.VISIBLE);
                return;
            }

            // The list shows each word in text1 and hides its id in text2, so the item click can
            // read the id back from the row view.
            ArrayAdapter<Ques> questionsAdapter = new ArrayAdapter<Ques>(activity.getApplicationContext(), android.R.layout.simple_list_item_2, android.R.id.text1, activity.ques) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Get the current item from ListView
                    View view = super.getView(position, convertView, parent);

                    // Get the TextView for current ListView Item
                    TextView textView = view.findViewById(android.R.id.text1);
                    TextView id = view.findViewById(android.R.id.text2);

                    textView.setText(activity.ques.get(position).getWord());
                    id.setText(activity.ques.get(position).getID());

                    textView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    id.setVisibility(View.GONE);

                    return view;
                }
            };

            activity.lv.setAdapter(questionsAdapter);

            activity.lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                // Opens the detail screen for the tapped word, passing the id read from the hidden
                // text2 as a string extra.
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    TextView word_id_textView = v.findViewById(android.R.id.text2);
                    String word_id = word_id_textView.getText().toString();
                    Intent in = new Intent(activity.getApplicationContext(), WordActivity.class);
                    in.putExtra("id", word_id);
                    activity.startActivity(in);
                }
            });

            activity.simpleProgressBar.setVisibility(View.GONE);

            // The first question is shown here rather than through nextQuestion, so it is not
            // spoken aloud. Its cards use slots 0 to 5, and currentQues becomes 1 so nextQuestion
            // continues with slots 6 to 11.
            Ques ques_single = activity.ques.get(activity.currentQues);
            activity.currentQues++;

            activity.currentLanguageID = ques_single.qLanguageID;
            ((TextView)activity.findViewById(R.id.exWordTextView)).setText(ques_single.qWord);
            if(ques_single.qLanguageID==0){
                activity.op1TextView.setText(activity.optionsList1[0]);
                activity.op2TextView.setText(activity.optionsList1[1]);
                activity.op3TextView.setText(activity.optionsList1[2]);
                activity.op4TextView.setText(activity.optionsList1[3]);
                activity.op5TextView.setText(activity.optionsList1[4]);
                activity.op6TextView.setText(activity.optionsList1[5]);

            }else{
                activity.op1TextView.setText(activity.optionsList0[0]);
                activity.op2TextView.setText(activity.optionsList0[1]);
                activity.op3TextView.setText(activity.optionsList0[2]);
                activity.op4TextView.setText(activity.optionsList0[3]);
                activity.op5TextView.setText(activity.optionsList0[4]);
                activity.op6TextView.setText(activity.optionsList0[5]);
            }

            // One of the six cards, chosen uniformly, is overwritten with the correct meaning and
            // recorded in theAnswer. Example: randomNum 4 puts the meaning on card 4 and sets
            // theAnswer to 4.
            int randomNum = new Random().nextInt(6) + 1;
            switch (randomNum){
                case 1:
                    activity.op1TextView.setText(ques_single.qMeaning); activity.theAnswer = 1;break;
                case 2:
                    activity.op2TextView.setText(ques_single.qMeaning); activity.theAnswer = 2;break;
                case 3:
                    activity.op3TextView.setText(ques_single.qMeaning); activity.theAnswer = 3;break;
                case 4:
                    activity.op4TextView.setText(ques_single.qMeaning); activity.theAnswer = 4;break;
                case 5:
                    activity.op5TextView.setText(ques_single.qMeaning); activity.theAnswer = 5;break;
                case 6:
                    activity.op6TextView.setText(ques_single.qMeaning); activity.theAnswer = 6;break;

            }

            activity.exCV.setVisibility(View.VISIBLE);

            // All three hearts start filled at the start of each round; checkAnswer outlines one
            // for each wrong answer.
            activity.menu.findItem(R.id.can1ImageView).setIcon(R.drawable.ic_favorite_white_24dp);
            activity.menu.findItem(R.id.can2ImageView).setIcon(R.drawable.ic_favorite_white_24dp);
            activity.menu.findItem(R.id.can3ImageView).setIcon(R.drawable.ic_favorite_white_24dp);

            ((TextView)activity.findViewById(R.id.currentQuestionTV)).setText(activity.currentQues +"/"+activity.questionCount);
        }
    }

    /**
     * Looks up the option views and attaches the card, home and again listeners. It must run
     * before getReady, since getReady's UI steps use these fields. Each card passes its number and
     * its current text to checkAnswer.
     */
    private void initVars(){
        op1TextView         = findViewById(R.id.op1WordTextView);
        op2TextView         = findViewById(R.id.op2WordTextView);
        op3TextView         = findViewById(R.id.op3WordTextView);
        op4TextView         = findViewById(R.id.op4WordTextView);
        op5TextView         = findViewById(R.id.op5WordTextView);
        op6TextView         = findViewById(R.id.op6WordTextView);



        op1_card_view = findViewById(R.id.op1_card_view);
        op2_card_view = findViewById(R.id.op2_card_view);
        op3_card_view = findViewById(R.id.op3_card_view);
        op4_card_view = findViewById(R.id.op4_card_view);
        op5_card_view = findViewById(R.id.op5_card_view);
        op6_card_view = findViewById(R.id.op6_card_view);


        op1_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1, op1TextView.getText().toString());
            }
        });

        op2_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2, op2TextView.getText().toString());
            }
        });

        op3_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(3, op3TextView.getText().toString());
            }
        });

        op4_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(4, op4TextView.getText().toString());
            }
        });

        op5_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(5, op5TextView.getText().toString());
            }
        });

        op6_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(6, op6TextView.getText().toString());
            }
        });

        Button homeIcon = findViewById(R.id.homeIcon);
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                Intent intent = new Intent(ExerciseActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        Button againIcon = findViewById(R.id.againIcon);
        againIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                // A new round reuses the current language and source choices; getReady's
                // onPreExecute clears the previous score.
                new getReady(ExerciseActivity.this).execute();
            }
        });


        lv = findViewById(R.id.questionsListView);


    }

    /**
     * One quiz item: word id, word, the translation used as the correct answer, and the word's
     * language.
     */
    public static class Ques {
        int qID;

        String qWord;

        String qMeaning;

        int qLanguageID;

        public Ques(){}

        //all construct
        public Ques(int id, String word, String meaning, int language_id){
            this.qID                = id;
            this.qWord              = word;
            this.qMeaning           = meaning;
            this.qLanguageID        = language_id;}

        /**
         * The id is returned as text because the adapter puts it straight into a TextView.
         */
        public String getID() {
            return String.valueOf(qID);
        }

        public String getWord(){
            return qWord;
        }

        @Override
        public String toString(){
            return qWord+" : "+qMeaning;
        }
    }

    /**
     * Shows the score as correct answers over question count and clears card colours. Setting
     * isReportShowing locks the cards so late taps are ignored.
     */
    public void showReport(){
        repCV.setVisibility(View.VISIBLE);
        isReportShowing = true;
        ((TextView)findViewById(R.id.repText)).setText(totalTrue+"/"+questionCount);
        op1_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        op2_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        op3_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        op4_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        op5_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        op6_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));

    }



    /**
     * Moves to the next question or ends the round. Answer handlers call it after their delay. It
     * speaks the new word, fills six cards from the opposite language's distractors, and hides one
     * correct meaning among them.
     */
    public void nextQuestion(){

        //admobInterAd
        if(currentQues+1==questionCount && !isPremiumNow)
            if(isNetworkConnected())
                if(mInterstitialAd ==null){
                    loadAdmobInterAd();
                }



        // currentQues equal to questionCount means every question has been shown. Premium users
        // and offline users see the report at once. Otherwise the loaded ad is shown and its
        // callbacks open the report; with no ad loaded, one is requested and the report shows now.
        if(currentQues ==questionCount){
            if(!isPremiumNow){
                if(isNetworkConnected()){
                    if(mInterstitialAd ==null){
                        loadAdmobInterAd();
                        showReport();
                    }else{
                        mInterstitialAd.show(ExerciseActivity.this);
                    }
                }else{
                    showReport();
                }
            }else{
                showReport();
            }

            return;
        }

        isReportShowing = false;
        exCV.setVisibility(View.INVISIBLE);
        Ques ques_single = ques.get(currentQues);
        currentLanguageID = ques_single.qLanguageID;
        String speakWord = ques_single.qWord;


        // The question word is spoken in its own language: language 1 uses locale1, anything else
        // uses locale0.
        if(currentLanguageID==1){
            locale =locale1;
            speakLanguage =speakLanguage1;
        }else{
            locale=locale0;
            speakLanguage =speakLanguage0;
        }

        speakAction(speakWord, speakLanguage, locale);

        ((TextView)findViewById(R.id.exWordTextView)).setText(ques_single.qWord);
        ((TextView)findViewById(R.id.currentQuestionTV)).setText(currentQues +1 +"/"+questionCount);
        // Question i takes slots 6*i to 6*i+5. Example: currentQues 2 reads slots 12 to 17.
        int x = currentQues*6;

        if(ques_single.qLanguageID==1){
            op1TextView.setText(optionsList0[x]);
            op2TextView.setText(optionsList0[x+1]);
            op3TextView.setText(optionsList0[x+2]);
            op4TextView.setText(optionsList0[x+3]);
            op5TextView.setText(optionsList0[x+4]);
            op6TextView.setText(optionsList0[x+5]);

        }else{
            op1TextView.setText(optionsList1[x]);
            op2TextView.setText(optionsList1[x+1]);
            op3TextView.setText(optionsList1[x+2]);
            op4TextView.setText(optionsList1[x+3]);
            op5TextView.setText(optionsList1[x+4]);
            op6TextView.setText(optionsList1[x+5]);
        }
        op1_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        op2_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        op3_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        op4_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        op5_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        op6_card_view.setBackgroundColor(getResources().getColor(R.color.exerciseOptions));
        currentQues++;


        int randomNum = new Random().nextInt(6) + 1;
        switch (randomNum){
            case 1:
                op1TextView.setText(ques_single.qMeaning); theAnswer = 1;break;
            case 2:
                op2TextView.setText(ques_single.qMeaning); theAnswer = 2;break;
            case 3:
                op3TextView.setText(ques_single.qMeaning); theAnswer = 3;break;
            case 4:
                op4TextView.setText(ques_single.qMeaning); theAnswer = 4;break;
            case 5:
                op5TextView.setText(ques_single.qMeaning); theAnswer = 5;break;
            case 6:
                op6TextView.setText(ques_single.qMeaning); theAnswer = 6;break;

        }

        exCV.setVisibility(View.VISIBLE);

    }


    /**
     * Scores one tap on card option. A correct answer locks input, turns the card green, speaks
     * the chosen meaning, and advances after 2 seconds. A wrong answer colours the card and
     * outlines one heart; up to the second wrong answer in a round the player may keep trying.
     * Once totalFalse passes 2, each wrong answer locks input and advances after 1.5 seconds.
     */
    public void checkAnswer(int option, String wordToSpeak){
        if(isReportShowing) {
            return;
        }
        int color = getResources().getColor(R.color.colorPrimary);

        handler = new Handler();
        runnableCode = new Runnable() {
            @Override
            public void run() {
                nextQuestion();
            }
        };

        // The option text is in the language opposite the question word, so the locale is swapped
        // compared with nextQuestion.
        if(currentLanguageID==1){
            locale=locale0;
            speakLanguage =speakLanguage0;
        }else{
            locale=locale1;
            speakLanguage =speakLanguage1;
        }

        if(option ==theAnswer){
            isReportShowing = true;
            totalTrue++;
            color = getResources().getColor(R.color.greenExercise);
            handler.removeCallbacks(runnableCode);
            handler.postDelayed(runnableCode, 2000);

            speakAction(wordToSpeak, speakLanguage, locale);

        }else{
            totalFalse++;
            // Example: the third wrong answer of the round makes totalFalse 3, which schedules the
            // next question and outlines the third heart.
            if(totalFalse>2){
                handler.removeCallbacks(runnableCode);
                handler.postDelayed(runnableCode, 1500);
                isReportShowing = true;
            }
            if(totalFalse==1){
                menu.findItem(R.id.can1ImageView).setIcon(R.drawable.ic_favorite_border_white_24dp);
            }
            if(totalFalse==2){
                menu.findItem(R.id.can2ImageView).setIcon(R.drawable.ic_favorite_border_white_24dp);
            }
            if(totalFalse==3){
                menu.findItem(R.id.can3ImageView).setIcon(R.drawable.ic_favorite_border_white_24dp);
            }
        }

        // The tapped card gets the colour chosen above: green when correct, colorPrimary when
        // wrong.
        switch (option){
            case 1:
                op1_card_view.setBackgroundColor(color);break;
            case 2:
                op2_card_view.setBackgroundColor(color);break;
            case 3:
                op3_card_view.setBackgroundColor(color);break;
            case 4:
                op4_card_view.setBackgroundColor(color);break;
            case 5:
                op5_card_view.setBackgroundColor(color);break;
            case 6:
                op6_card_view.setBackgroundColor(color);break;
        }
    }

    /**
     * Speaks text through the HashMap-params form of speak with a fixed utterance id, flushing
     * anything still queued. It does nothing if the first engine failed to start.
     */
    private void ttsUnder20(String text, Locale locale) {
        if(ttsProblem)return;

        HashMap<String, String> map = new HashMap<>();

        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");

        textToSpeech.setLanguage(locale);
        textToSpeech.setSpeechRate(speechRate);

        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    /**
     * Same as ttsUnder20, but through the four-argument speak with an utterance id from this
     * activity's hash code.
     */
    private void ttsGreater21(String text, Locale locale) {
        if(ttsProblem)return;

        String utteranceId= this.hashCode() + "";

        textToSpeech.setLanguage(locale);
        textToSpeech.setSpeechRate(speechRate);

        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);

    }

    /**
     * Frees both audio resources before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // stop then shutdown releases the engine currently held in textToSpeech; the player is
        // released too.
        if(textToSpeech !=null){
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if(mediaPlayer !=null){
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a one-second delay, broadcasts over EventBus that the app is in the foreground,
        // together with five search-related preference flags. Each flag defaults to true when
        // unset.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ExerciseActivity.this);
                boolean superSearch=prefs.getBoolean("superSearch", true);
                boolean ssToast  =prefs.getBoolean("ssToast", true);
                boolean ssNotification=prefs.getBoolean("ssNotification", true);
                boolean ssButton = prefs.getBoolean("ssButton", true);
                boolean everySearch = prefs.getBoolean("everySearch", true);

                ServiceMessageEvent messageEvent = new ServiceMessageEvent();
                messageEvent.setAppForeground(true);
                messageEvent.setSuperSearch(superSearch);
                messageEvent.setSsButton(ssButton);
                messageEvent.setSsToast(ssToast);
                messageEvent.setSsNotification(ssNotification);
                messageEvent.setEverySearch(everySearch);
                EventBus.getDefault().post(messageEvent);
            }
        }, 1000);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Scans the services that ActivityManager reports as running and compares class names with the
     * given class.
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
     * Prefers the on-device engine. If the engine failed, is null, or reports the locale as not
     * exactly LANG_AVAILABLE, the word is streamed when online; offline, a connection-problem
     * snackbar is shown. Each path that plays sound also shows the word in a snackbar with a
     * speaker icon.
     */
    public void speakAction(String wordToSpeak, String speakLanguage, Locale locale){
        if(TTSinitError || textToSpeech == null || textToSpeech.isLanguageAvailable(locale)!=TextToSpeech.LANG_AVAILABLE){ /* use streamer*/ }else{
            Snackbar snackbar = Snackbar.make(linearLayout, wordToSpeak, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_volume_up_white_24dp, 0);
            snackbar.show();
            ttsGreater21(wordToSpeak, locale);
            return;
        } //stream Audio

        if(isNetworkConnected()){
            streamAudio(wordToSpeak, speakLanguage);
            Snackbar snackbar = Snackbar.make(linearLayout, wordToSpeak, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_volume_up_white_24dp, 0);
            snackbar.show();
        }else{
            Snackbar snackbar = Snackbar.make(linearLayout, getResources().getString(R.string.connection_problem), Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sentiment_very_dissatisfied_white_18dp, 0);
            snackbar.show();
        }

    }

    /**
     * Plays the word from a text-to-speech web endpoint through mediaPlayer. The text is
     * URL-encoded and the language code goes in the tl parameter. The first call after a reset
     * prepares a new source; later calls resume playback if it is not already playing.
     */
    public void streamAudio(String txt, String speakLang) {
        String encodeWord="";
        try {encodeWord = URLEncoder.encode(txt, "UTF-8");
        } catch (UnsupportedEncodingException e) {e.printStackTrace();}


        // playPause flips on every call, so two calls in a row start and then pause playback.
        // initialStage true means the player has no source yet and Player must set one and prepare.
        if(!playPause){
            if(initialStage ){
                new Player(ExerciseActivity.this).execute("http://translate.google.com/translate_tts?q="+encodeWord+"&tl="+speakLang+"&total=1&idx=0&textlen="+txt.length()+"&tk=283800&client=tw-ob");
            }else{
                if(!mediaPlayer.isPlaying()){
                    mediaPlayer.start();
                }
            }
            playPause = true;
        }else{
            if(mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            playPause = false;
        }
    }

    /**
     * Sets the player's source and prepares it on a background thread, because a synchronous
     * prepare over the network blocks.
     */
    private static class Player extends AsyncTask<String, Void, Boolean> {
        private final WeakReference<ExerciseActivity> activityReference;

        // only retain a weak reference to the activity
        public Player(ExerciseActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // get a reference to the activity if it is still there
            ExerciseActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return null;

            Boolean prepared =false;
            try {
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko");
                // The stream is requested with a browser User-Agent header.
                activity.mediaPlayer.setDataSource(activity.getApplicationContext(), Uri.parse(strings[0]), headers);

                // When playback finishes, the player is stopped and reset and both flags return to
                // their start values, so the next word builds a new source.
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
                prepared =false;
                e.printStackTrace();
            } catch (SecurityException e) {
                prepared =false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                prepared =false;
                e.printStackTrace();
            } catch (IOException e) {
                prepared =false;
                e.printStackTrace();
            }catch (Exception e) {
                prepared =false;
                e.printStackTrace();
            }
            // Any exception during setup or prepare is caught and reported as false, and
            // onPostExecute then resets the player.
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ExerciseActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) return;

            // On success playback starts and initialStage turns false, so later streamAudio calls
            // resume the prepared source instead of preparing a new one.
            if (aBoolean) {
                activity.mediaPlayer.start();
                activity.initialStage = false;
            } else {
                // A failed prepare leaves the player idle, so the next tap prepares again.
                activity.playPause = false;
                activity.mediaPlayer.reset();
            }
            super.onPostExecute(aBoolean);
        }
    }

    /**
     * Returns true whenever the system reports any active network, whether or not it can reach the
     * internet.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Base64-decodes the input and builds a String with the platform default charset.
     */
    public static String decrypt(String toDecrypt) {
        byte[] data = Base64.decode(toDecrypt, Base64.DEFAULT);
        return  new String(data);
    }

    /**
     * Reads the isPremium preference; when unset, the user is treated as non-premium.
     */
    private boolean isPremium() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Use default value as false
        return prefs.getBoolean("isPremium",false);
    }
}
