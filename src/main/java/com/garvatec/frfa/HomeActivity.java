/*
 * Runs the app's main screen, where a navigation drawer, a fragment area and a search list share
 * one toolbar SearchView. Typed text is looked up through WordRepo, and the resulting Cursor is
 * swapped into CustomAdapter; showList and hideList switch between the list and the fragment
 * container. Search text can arrive by typing, through the paste button, from a "wordName" or
 * process-text extra, or as ACTION_SEARCH through onNewIntent. The paste and onNewIntent paths
 * need onCreateOptionsMenu to have stored menu first. At startup the screen also starts the
 * clipboard watcher service, schedules a settings download, asks for ad consent and copies
 * purchase state from GameViewModel into shared preferences.
 */
package com.garvatec.frfa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.garvatec.frfa.billing.GameViewModel;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.content.ClipDescription.MIMETYPE_TEXT_HTML;
import static android.content.ClipDescription.MIMETYPE_TEXT_PLAIN;

/**
 * Receives navigation drawer clicks and the callbacks of AboutFragment and DictionaryFragment.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AboutFragment.OnFragmentInteractionListener
        , DictionaryFragment.OnFragmentInteractionListener {

    static final String TAG = HomeActivity.class.getName();
    /**
     * Each of these three flags turns true once its plan observer has fired, whatever value that
     * observer reported; enableNavPremium shows the premium drawer item only when all three are
     * true.
     */
    boolean lifeChecked = false;
    boolean monChecked = false;
    boolean yearChecked = false;
    /**
     * True while the word list is visible and the fragment container is hidden; showList and
     * hideList set it.
     */
    boolean isShowListActive = false;
    /**
     * Set when an ACTION_SEARCH intent is handled and cleared one second later, so a second search
     * intent inside that window is ignored.
     */
    boolean voiceWorkedOnce = false;
    /**
     * Word to search for once the menu exists. It comes from the launching intent's wordName or
     * process-text extra and is cleared after an online-search row opens.
     */
    String pendingWordName;
    Menu menu;
    MenuItem pasteButton;
    MenuItem nav_premium;
    CustomAdapter customAdapter;
    WordRepo wordRepo;
    /**
     * Latest cursor given to customAdapter; each search replaces it.
     */
    Cursor cursor;
    ListView listView;
    DictionaryFragment dictionaryFragment;
    /**
     * True while the search action view is collapsed; onQueryTextChange ignores the text while it
     * is true.
     */
    boolean searchItemCollapse = true;
    /**
     * Package id opened by the nav_RC drawer item; that item is made visible only when neither
     * stored value is "0".
     */
    String rcURL;
    private GameViewModel gameViewModel;
    /**
     * Set in onNewIntent and onResume from the current intent's onlineWordName and
     * onlineWordLanguageID extras; a non-empty name opens FirstFragment for that word.
     */
    String onlineWordName;
    int onlineWordLanguageID;
    private ConsentInformation consentInformation;
    /**
     * Guards MobileAds.initialize so that it runs at most once, even though the consent flow can
     * reach initializeMobileAdsSdk from two places.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme (0 follow system, 1 day, 2 night) is applied before the screen is made.
        int themeMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("themeMode", 0);
        AppCompatDelegate.setDefaultNightMode(themeMode == 2 ? AppCompatDelegate.MODE_NIGHT_YES
                : themeMode == 1 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_activity_home);

        // Consent is requested early because ads SDK initialization waits on its result.
        requestConsentForm();

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Drawer open and close events go to whatever dictionaryFragment holds when the callback
        // runs, so replacing the field in onNavigationItemSelected redirects these calls.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                dictionaryFragment.navClose();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                dictionaryFragment.navOpen();
            }
        };

        drawer.setDrawerListener(toggle);
        // syncState matches the hamburger icon to the drawer's current open state.
        toggle.syncState();
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        nav_premium = navigationView.getMenu().findItem(R.id.nav_premium);

        FragmentManager fragmentManager = getSupportFragmentManager();
        dictionaryFragment = new DictionaryFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.fm, dictionaryFragment)
                .commit();

        wordRepo = new WordRepo(this);
        // cursor is still null here, so the adapter has no rows until a search supplies one.
        customAdapter = new CustomAdapter(this, cursor, 0);

        listView = findViewById(R.id.wordListView);
        listView.setAdapter(customAdapter);

        // The row id picks the action: 1000000 opens an online lookup in FirstFragment, 999999
        // starts the accent-insensitive search, and any other id opens WordActivity for that word
        // id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                TextView wordNameTV = view.findViewById(R.id.wordNameTextView);
                TextView languageIDTV = view.findViewById(R.id.languageIDTV);
                String languageID = languageIDTV.getText().toString();

                if (id == 1000000) {
                    String wordName = wordNameTV.getText().toString();
                    // The row text is the word, then the online_search label, then seven more
                    // characters. Cutting the label length plus 7 from the end and trimming leaves
                    // the word; with a six-character label, 13 characters are removed.
                    wordName = wordName.substring(0, wordName.length() - (getResources().getText(R.string.online_search).length() + 7)).trim();
                    Bundle arguments = new Bundle();
                    arguments.putString("wordName", wordName);
                    arguments.putInt("languageID", Integer.parseInt(languageID));

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FirstFragment firstFragment = new FirstFragment();
                    firstFragment.setArguments(arguments);
                    fragmentManager.beginTransaction()
                            .replace(R.id.fm, firstFragment)
                            .commit();
                    // Hiding the list reveals the fm container, where FirstFragment was just
                    // placed.
                    hideList();
                    setTitle(wordName);
                    // Clearing pendingWordName stops a later onCreateOptionsMenu from searching
                    // for it again.
                    pendingWordName = null;

                    View currentFocusView = getCurrentFocus();
                    if (currentFocusView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0); //will remove keyboard
                    }
                } else if (id == 999999) {
                    onUserStoppedTypingAccent();
                } else {
                    Intent myIntent = new Intent(HomeActivity.this, WordActivity.class);
                    // SINGLE_TOP reuses a WordActivity that is already at the top of the task
                    // instead of stacking another one.
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    myIntent.putExtra("id", String.valueOf(id));
                    startActivity(myIntent);
                }
            }
        });

        FloatingActionButton fabSearch = findViewById(R.id.fabSearch);
        fabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // menu is assigned in onCreateOptionsMenu, so this needs the options menu to
                // exist. Expanding fires the expand listener, which shows the list and enables
                // query handling, before focus and a forced keyboard are requested.
                menu.findItem(R.id.search).expandActionView();
                SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                searchView.requestFocus();

                ((InputMethodManager) HomeActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        // A wordName extra takes priority; the selected-text extra from the system text-selection
        // menu is used only when no wordName came and the selected text is non-empty.
        pendingWordName = getIntent().getStringExtra("wordName");
        CharSequence charSequence = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);

        if (pendingWordName == null && charSequence != null && charSequence.length() > 0) {
            pendingWordName = charSequence.toString();
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // rcURL and rcText default to "0", which marks that no remote item is stored.
        rcURL = preferences.getString("rcURL", "0");
        String rcText = preferences.getString("rcText", "0");
        // Copy-to-search runs whenever the switch that Settings shows for this SDK is on.
        if (preferences.getBoolean(Build.VERSION.SDK_INT <= 28 ? "superSearch" : "everySearch", true)
                && !isMyServiceRunning(CBWatcherService.class)) {
            // The service is started only if it is not already listed among the running services.
            startService(new Intent(this, CBWatcherService.class).setAction("ACTION_START_FOREGROUND_SERVICE"));
        }

        if (rcText != null && !rcText.equals("0") && !rcURL.equals("0")) {
            // " AD" adds three characters at the end, and both spans cover exactly those
            // characters, from rcText.length() to rcText.length() + 3. For rcText "Quiz" the title
            // is "Quiz AD", and indices 4 to 7 are tinted and shrunk to 80%.
            String rcTitle = rcText + " AD";

            SpannableString newText = new SpannableString(rcTitle);
            newText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), rcText.length(), rcText.length() + 3, 0);
            newText.setSpan(new RelativeSizeSpan(0.8f), rcText.length(), rcText.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Menu navMenu = navigationView.getMenu();
            navMenu.findItem(R.id.nav_RC).setTitle(newText);
            navMenu.findItem(R.id.nav_RC).setVisible(true);
        }

        // Settings are refreshed only when more than hoursToUpdateSettings hours have passed since
        // lastTimeRun and a network exists. With the default of 1 the threshold is 3,600,000 ms,
        // and a missing lastTimeRun of 0 passes it.
        long lastTimeRun = preferences.getLong("lastTimeRun", 0);
        int hoursToUpdateSettings = preferences.getInt("hoursToUpdateSettings", 1);
        if (System.currentTimeMillis() - lastTimeRun > hoursToUpdateSettings * 60 * 60 * 1000L && isNetworkConnected()) {
            // GetAppSettings is started two seconds later by a Handler on the main thread.
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    new GetAppSettings(HomeActivity.this).execute();
                }
            };
            handler.removeCallbacks(r);
            handler.postDelayed(r, 2000L);
            isPremium();
        }
        // The ViewModel is built through a factory that hands it the app container's repository,
        // and ViewModelProvider keeps the same instance across configuration changes.
        GarvatecApp app = (GarvatecApp) getApplication();
        GameViewModel.GameViewModelFactory factory = new GameViewModel.GameViewModelFactory(
                app.appContainer.trivialDriveRepository);
        gameViewModel =
                new ViewModelProvider(this, factory).get(GameViewModel.class);


        // Each plan observer writes its value to the shared isPremium key, so the stored flag
        // follows whichever report arrived last. A true report also records the plan type and
        // tells dictionaryFragment that premium is active.
        gameViewModel.isLifetime().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLifetime) {
                lifeChecked = true;
                Log.d(TAG, "onChanged: isLifetime() = " + isLifetime);
                writePremiumStatus(isLifetime);
                if (isLifetime) {
                    writePremiumSType("life1");
                    dictionaryFragment.premiumTime();
                }
            }
        });

        gameViewModel.isMonthlySubscriber().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isMon) {
                monChecked = true;
                Log.d(TAG, "onChanged: isMonthlySubscriber() = " + isMon);
                writePremiumStatus(isMon);
                if (isMon) {
                    writePremiumSType("mon1");
                    dictionaryFragment.premiumTime();
                }
            }
        });

        gameViewModel.isYearlySubscriber().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isYear) {
                yearChecked = true;
                Log.d(TAG, "onChanged: isYearlySubscriber() = " + isYear);
                writePremiumStatus(isYear);
                if (isYear) {
                    writePremiumSType("year1");
                    dictionaryFragment.premiumTime();
                }
            }
        });

        // A false hasPremium clears premiumType; a true one only refreshes the fragment and keeps
        // the type that the plan observers wrote.
        gameViewModel.hasPremium().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isPremium) {
                Log.d(TAG, "onChanged: hasPremium() = " + isPremium);
                writePremiumStatus(isPremium);
                if (isPremium) {
                    dictionaryFragment.premiumTime();
                } else {
                    writePremiumSType("");
                }
            }
        });
    }

    /**
     * Shows a wait toast, then runs the accent-insensitive lookup in the background. It passes the
     * latest search text and the network state, both as strings because the task takes only String
     * parameters.
     */
    private void onUserStoppedTypingAccent() {
        Toast.makeText(HomeActivity.this, this.getText(R.string.pleaseWait), Toast.LENGTH_LONG).show();
        new FetchWordListTask(HomeActivity.this).execute(accentString, String.valueOf(isNetworkConnected()));
    }

    /**
     * Required by the fragment listener interfaces; no fragment interaction is handled here.
     */
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Asks UMP for current consent info. When that update succeeds, a form is shown if one is
     * required, and ads start once consent allows them.
     */
    private void requestConsentForm() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        HomeActivity.this,
                        loadAndShowError -> {
                            // A form error is only logged; the canRequestAds check still runs
                            // after it.
                            if (loadAndShowError != null) {
                                Log.w(TAG, String.format("%s: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                            }

                            if (consentInformation.canRequestAds()) {
                                initializeMobileAdsSdk();
                            }
                        }
                ),
                requestConsentError -> Log.w(TAG, String.format("%s: %s",
                        requestConsentError.getErrorCode(),
                        requestConsentError.getMessage())));

        // requestConsentInfoUpdate returns before its callbacks run, so this check uses consent
        // gathered in an earlier session and lets ads start without waiting.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and goes on.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this.getApplicationContext(), initializationStatus -> {
        });
    }

    /**
     * Relabels the premium item when the stored flag is true; nothing here sets the title back.
     */
    private void checkPremium() {
        if (isPremium()) {
            nav_premium.setTitle("Premium!");
        }
    }

    /**
     * The premium item stays disabled and hidden until all three plan observers have reported at
     * least once.
     */
    private void enableNavPremium() {
        nav_premium.setEnabled(lifeChecked && monChecked && yearChecked);
        nav_premium.setVisible(lifeChecked && monChecked && yearChecked);
    }

    /**
     * Stores the flag with apply, which writes asynchronously, then re-evaluates whether the
     * premium item is shown.
     */
    private void writePremiumStatus(boolean value) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isPremium", value);
        editor.apply();
        enableNavPremium();
    }

    /**
     * Records the plan name ("life1", "mon1" or "year1"), or an empty string when hasPremium
     * reports false.
     */
    private void writePremiumSType(String value) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("premiumType", value);
        editor.apply();
    }

    /**
     * A back press first closes an open drawer. Otherwise a confirmation dialog appears, and only
     * Yes passes the press to the default handler, which leaves the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Exit?")
                    .setMessage(getString(R.string.are_you_sure))
                    .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    })
                    .setPositiveButton(android.R.string.yes, (dialog, which) ->
                            super.onBackPressed()
                    )
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        // Stored for fabSearch, the paste button and onNewIntent, which all reach the search item
        // through it.
        this.menu = menu;

        if (pendingWordName != null && !pendingWordName.isEmpty()) {
            // searchItemCollapse is cleared first so that query handling is active once the view
            // expands.
            searchItemCollapse = false;
            menu.findItem(R.id.search).expandActionView();
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.requestFocus();
            // Neither the query listener nor the expand listener is attached yet, so this setQuery
            // does not fill the list; the cursor is loaded and the list shown directly below.
            searchView.setQuery(pendingWordName, true);

            ((InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


            // The keyword is lower-cased and trimmed before lookup, the same form that
            // onQueryTextChange uses.
            cursor = wordRepo.getWordListByKeyword(pendingWordName.toLowerCase().trim(), isNetworkConnected());
            if (cursor != null) {
                customAdapter.changeCursor(cursor);
            }
            showList();

        }

        pasteButton = menu.findItem(R.id.pasteButton);
        // getPrimaryClip can return null and a clip item can have no text; the empty catch lets
        // menu creation continue in those cases and leaves the paste button as inflated.
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = clipboard.getPrimaryClip();

            if (clipData.getDescription().hasMimeType(MIMETYPE_TEXT_PLAIN) || clipData.getDescription().hasMimeType(MIMETYPE_TEXT_HTML)) {
                String textToPaste = clipData.getItemAt(0).getText().toString();
                // The button is shown only for non-empty text.
                if (textToPaste.length() > 0) {
                    pasteButton.setVisible(true);
                }
            }
        } catch (Exception e) {
        }


        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Expanding shows the list and enables query handling; collapsing disables it and brings
        // back the fragment area.
        menu.findItem(R.id.search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                showList();
                searchItemCollapse = false;
                return true;  // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchItemCollapse = true;
                hideList();
                return true;  // Return true to collapse action view
            }
        });

        // With searchable info set and onQueryTextSubmit returning false, the SearchView's default
        // submit sends an ACTION_SEARCH intent to this activity, which onNewIntent handles.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d(TAG, "onQueryTextSubmit ");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // accentString is updated on every change, even while collapsed, so a later
                // accent-insensitive search uses the latest text.
                accentString = newText;
                if (searchItemCollapse) {
                    return false;
                }

                // Non-blank text lists the keyword matches and lets the window resize around the
                // keyboard; blank text falls back to the search history.
                if (newText.trim().length() > 0) {
                    HomeActivity.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    cursor = wordRepo.getWordListByKeyword(newText.toLowerCase().trim(), isNetworkConnected());

                    if (cursor != null) {
                        customAdapter.changeCursor(cursor);
                        showList();
                    } else {
                        Log.e(TAG, "wordRepo.getWordListByKeyword returned null");
                    }

                } else {
                    cursor = wordRepo.getHistoryListview();
                    if (cursor != null) {
                        customAdapter.changeCursor(cursor);
                    } else {
                        Log.e(TAG, "wordRepo.getHistoryListview returned null");
                    }
                }

                return false;
            }
        });
        return true;
    }

    /**
     * onDestroy removes any pending accentRunnable from this handler, so it cannot run after the
     * activity is gone.
     */
    private final Handler accentHandler = new Handler();
    private final long accentDELAY = 5000;
    /**
     * Latest SearchView text, read by onUserStoppedTypingAccent.
     */
    private String accentString = "";
    private Runnable accentRunnable = new Runnable() {
        @Override
        public void run() {
            onUserStoppedTypingAccent();
        }
    };

    /**
     * Runs the accent-insensitive lookup off the main thread, then swaps the result into the
     * adapter on the main thread. It holds the activity only through a weak reference, so a
     * pending task does not keep a finished activity in memory.
     */
    private static class FetchWordListTask extends AsyncTask<String, Void, Void> {
        private final WeakReference<HomeActivity> activityReference;
        /**
         * Written in doInBackground and read in onPostExecute; it stays null when the lookup
         * throws.
         */
        Cursor wordsCursor = null;

        // only retain a weak reference to the activity
        public FetchWordListTask(HomeActivity context) {
            this.activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            HomeActivity activity = activityReference.get();
            String accentString = params[0];
            // params[1] is the network flag as "true" or "false"; Boolean.parseBoolean reads any
            // other text as false.
            boolean screenAllWords = Boolean.parseBoolean(params[1]);
            try {
                // The keyword is lower-cased and trimmed, like in the other lookups.
                wordsCursor = activity.wordRepo.getWordListWithoutAccentByKeyword(accentString.toLowerCase().trim(), screenAllWords);

            } catch (Exception e) {
                Log.e("doInBackground", "Error while fetching favorite list", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void parameter) {
            // stuff that updates ui
            HomeActivity activity = activityReference.get();

            // A null cursor leaves the current list unchanged.
            if (wordsCursor != null) {
                try {
                    activity.customAdapter.changeCursor(wordsCursor);
                } catch (Exception e) {
                    Log.e("getWordListWithoutAccentByKeyword", "Error while fetching data", e);
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        // Up goes to the parent activity declared for this one, the paste button searches for the
        // clipboard text, and other items go to the default handler.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            result = true;
        } else if (id == R.id.pasteButton) {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = clipboard.getPrimaryClip();

                if (clipData.getDescription().hasMimeType(MIMETYPE_TEXT_PLAIN) || clipData.getDescription().hasMimeType(MIMETYPE_TEXT_HTML)) {
                    String text = clipData.getItemAt(0).getText().toString();
                    // Expanding first turns on query handling through the expand listener, so
                    // setQuery then fills the list through onQueryTextChange. With submit set, it
                    // also sends the search intent that onNewIntent handles.
                    menu.findItem(R.id.search).expandActionView();
                    SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                    searchView.requestFocus();
                    searchView.setQuery(text, true);
                }
            } catch (Exception e) {
            }

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (id == R.id.nav_premium) {
            Intent premium = new Intent(HomeActivity.this, com.garvatec.frfa.billing.ui.MainActivity.class);
            startActivity(premium);
        } else if (id == R.id.nav_dictionary) {
            // A new DictionaryFragment replaces the field, so drawer callbacks and purchase
            // observers reach the one on screen.
            dictionaryFragment = new DictionaryFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.fm, dictionaryFragment)
                    .commit();
            setTitle(getString(R.string.title_activity_home));
        } else if (id == R.id.nav_collection) {
            Intent collectionActivity = new Intent(HomeActivity.this, CollectionActivity.class);
            startActivity(collectionActivity);
        } else if (id == R.id.nav_exercise) {
            Intent exerciseActivity = new Intent(HomeActivity.this, ExerciseActivity.class);
            startActivity(exerciseActivity);
        } else if (id == R.id.nav_duoword) {
            Intent duoword = new Intent(HomeActivity.this, Wordgom.class);
            startActivity(duoword);
        } else if (id == R.id.nav_rate) {
            final String appName = getApplicationContext().getPackageName();
            // The market: scheme needs a store app; without one, startActivity throws
            // ActivityNotFoundException and the web store page opens instead.
            Uri uri = Uri.parse("market://details?id=" + appName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store page out of this task's history once the user leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        } else if (id == R.id.nav_share) {
            // Shares the app's store link through a chooser; any failure to launch is ignored.
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "GARVATEC");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName() + " \n\n");
                startActivity(Intent.createChooser(sendIntent, "choose one"));
            } catch (Exception e) {
            }
        } else if (id == R.id.nav_settings) {
            Intent settingsActivity = new Intent(HomeActivity.this, SettingsActivity.class);
            startActivity(settingsActivity);
        } else if (id == R.id.nav_about) {
            AboutFragment aboutFragment = new AboutFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.fm, aboutFragment)
                    .commit();
            setTitle(getString(R.string.about));
        } else if (id == R.id.nav_translator) {
            Intent translatorActivity = new Intent(HomeActivity.this, TranslatorActivity.class);
            startActivity(translatorActivity);
        } else if (id == R.id.nav_RC) {
            // rcURL is used as a store package id, with the same store-then-web fallback as the
            // rate item.
            String appName = rcURL;
            Uri uri = Uri.parse("market://details?id=" + appName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reports a network whenever an active network exists, without checking whether it is
     * connected. The result is passed to the WordRepo lookups and gates the settings fetch.
     */
    private boolean isNetworkConnected() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null);
    }

    /**
     * These two methods swap visibility between the fm fragment container and the word list and
     * keep isShowListActive in step.
     */
    private void showList() {
        FrameLayout fm = findViewById(R.id.fm);
        fm.setVisibility(View.GONE);

        ListView lv = findViewById(R.id.wordListView);
        lv.setVisibility(View.VISIBLE);
        isShowListActive = true;
    }

    private void hideList() {
        FrameLayout fm = findViewById(R.id.fm);
        fm.setVisibility(View.VISIBLE);

        ListView lv = findViewById(R.id.wordListView);
        lv.setVisibility(View.GONE);
        isShowListActive = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes onResume, which runs after this, read the new extras instead of the
        // launch intent's.
        setIntent(intent);
        onlineWordName = intent.getStringExtra("onlineWordName");
        onlineWordLanguageID = intent.getIntExtra("onlineWordLanguageID", 0);
        if (onlineWordName != null && !onlineWordName.isEmpty()) {

            Bundle arguments = new Bundle();
            arguments.putString("wordName", onlineWordName);
            arguments.putInt("languageID", onlineWordLanguageID);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FirstFragment firstFragment = new FirstFragment();
            firstFragment.setArguments(arguments);
            fragmentManager.beginTransaction()
                    .replace(R.id.fm, firstFragment)
                    .commit();
            hideList();
            setTitle(onlineWordName);
        }
        pendingWordName = intent.getStringExtra("wordName");
        if (pendingWordName != null && !pendingWordName.isEmpty()) {
            menu.findItem(R.id.search).expandActionView();
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.requestFocus();
            searchView.setQuery(pendingWordName, true);

            ((InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


            cursor = wordRepo.getWordListByKeyword(pendingWordName.toLowerCase().trim(), isNetworkConnected());
            if (cursor != null) {
                customAdapter.changeCursor(cursor);
            }
            showList();
        }
        // Only one ACTION_SEARCH is handled per second. The setQuery below, with submit set, can
        // itself send another search intent, and this flag blocks that intent.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && !voiceWorkedOnce) {
            voiceWorkedOnce = true;
            String query = intent.getStringExtra(SearchManager.QUERY);

            menu.findItem(R.id.search).expandActionView();
            SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            searchView.requestFocus();
            searchView.setQuery(query, true);
            ((InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            showList();
        }

        // A reset is scheduled on every new intent. For example, a search at 0 s is handled, one
        // at 0.5 s is skipped, and one at 1.2 s is handled after the reset at 1 s.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                voiceWorkedOnce = false;
            }
        };
        handler.postDelayed(r, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accentHandler.removeCallbacks(accentRunnable);
    }

    /**
     * Looks for a running service whose class name matches; Integer.MAX_VALUE asks for the whole
     * list. From Android 8 the system reports only the caller's own services, which is enough for
     * this check.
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

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPremium();
        Intent intent = getIntent();
        onlineWordName = intent.getStringExtra("onlineWordName");
        onlineWordLanguageID = intent.getIntExtra("onlineWordLanguageID", 0);
        if (onlineWordName != null && !onlineWordName.isEmpty()) {

            Bundle arguments = new Bundle();
            arguments.putString("wordName", onlineWordName);
            arguments.putInt("languageID", onlineWordLanguageID);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FirstFragment firstFragment = new FirstFragment();
            firstFragment.setArguments(arguments);
            fragmentManager.beginTransaction()
                    .replace(R.id.fm, firstFragment)
                    .commit();
            hideList();
            setTitle(onlineWordName);
        }
    }

    /**
     * Base64-decodes with default flags and builds a String from the bytes in the platform
     * charset; malformed input makes Base64.decode throw IllegalArgumentException.
     */
    public static String decrypt(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT));
    }

    /**
     * Base64-encodes the platform-charset bytes; DEFAULT wraps the output every 76 characters and
     * ends it with a newline.
     */
    public static String encrypt(String str) {
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    /**
     * The result comes only from the stored isPremium flag, which is false when absent. The other
     * two values are cut by 10 characters at each end and decoded only when longer than 21
     * characters, so at least 2 characters reach the decoder.
     */
    private boolean isPremium() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String accountName = preferences.getString("accountName", "accountName");
        String dS = preferences.getString("garvatec", "garvatec");
        String vP = preferences.getString("versionP", "none");
        boolean isPremium = preferences.getBoolean("isPremium", false);
        if (dS.length() > 21) {
            String output = decrypt(dS.substring(10, dS.length() - 10));
        }
        if (vP.length() > 21) {
            String output = decrypt(vP.substring(10, vP.length() - 10));
        }
        return isPremium;
    }

    /**
     * Builds n characters drawn uniformly from a 37-character alphabet of digits, lowercase
     * letters and "=". An n of 0 gives an empty string, and a negative n throws from the
     * StringBuilder constructor.
     */
    private String getRandomString(int n) {
        String AlphaNumericString = "0123456789"
                + "abcdefghijklmnopqrstuvwxyz"
                + "=";

        Random r = new Random();

        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            int index
                    = r.nextInt(AlphaNumericString.length());
            sb.append(AlphaNumericString
                    .charAt(index));
        }
        return sb.toString();
    }

}
