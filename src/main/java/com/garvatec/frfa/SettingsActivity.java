/*
 * Shows the app's settings screen: it loads stored preferences into switches, a seek bar, an hour
 * spinner and theme radio buttons, and writes each change back to the default SharedPreferences.
 * Changes to the search options are also posted on EventBus as a ServiceMessageEvent, and
 * CBWatcherService is started or stopped through action intents. Overlay permission is requested
 * through the system settings screen, and onActivityResult completes the toggle, using forEvery to
 * know which switch asked. Two sub-settings fragments replace the main scroll view inside R.id.fm,
 * while the dictionaryPlusSA string is held in memory and written to preferences on back, up or
 * pause.
 */
package com.garvatec.frfa;

import android.accounts.AccountManager;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.garvatec.frfa.billing.ui.MainActivity;
import com.safedk.android.utils.Logger;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Premium and restore text buttons, bound in initializeVariables; checkPremium hides the
     * restore one once the isPremium flag is set.
     */
    TextView buttonPremium, buttonRestore;
    int currentOpenType = 0;
    /**
     * Filled from the account picker result in onActivityResult and stored under "accountName".
     */
    String accountName = "";
    /**
     * Request code that onActivityResult matches to read an account name from the returned intent.
     */
    final static int REQUEST_CODE_EMAIL = 1;
    /**
     * Request code of the overlay permission screen; onActivityResult re-checks the permission
     * when this code returns.
     */
    public static final int REQUEST_CODE = 5469;
    /**
     * True when searchEverySwitch asked for overlay permission and false when ssButtonSwitch did,
     * so onActivityResult knows which switch to check or uncheck.
     */
    boolean forEvery = false;
    /**
     * Drives the pager auto-advance in addDotsIndicator, which clears every pending message on it
     * before posting.
     */
    Handler handler = new Handler();
    SwitchCompat dailyNotificationSwitch;
    SwitchCompat searchEverySwitch;
    SwitchCompat ssToastMessageSwitch,superSearchSwitch,ssButtonSwitch,ssNotificationSwitch;
    SeekBar seekBar;
    ScrollView mainSV;
    FrameLayout fl;
    ViewPager inAppViewPager;
    LinearLayout dotsLL;
    /**
     * Hour labels "00:00" to "23:00" for the spinner, filled in onCreate.
     */
    String [] dailyNotificationArray=new String[24];
    /**
     * Hour value per spinner position; index and hour are equal, so position 7 schedules 07:00.
     */
    int [] dailyNotificationArrayInt=new int[24];
    Spinner dailyNotificationSpinner;
    TextView[] mDots;
    /**
     * Next pager page to show; the update runnable wraps it to 0 when it reaches mDots.length.
     */
    int currentPage=0;
    /**
     * Mirrors the reminder status in LocalData; the spinner listener saves and reschedules an hour
     * only while this is true.
     */
    boolean ReminderStatus;
    LocalData localData;
    static final String TAG = "GARVATEC";
    /**
     * True while a fragment in R.id.fm is showing instead of mainSV. Both sub-settings buttons set
     * it.
     */
    Boolean isSubSettingsShown = false;
    /**
     * In-memory copy of the "dictionaryPlus" preference; saveDictionaryPlus strips one leading '+'
     * before storing it.
     */
    public String dictionaryPlusSA = "";
    /**
     * Gates the save in onPause and onSupportNavigateUp; onBackPressed saves without checking it.
     */
    public boolean isDictionaryPlusUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_settings);

        localData = new LocalData(getApplicationContext());
        Button dictionaryPlusButton = findViewById(R.id.dictionaryPlusButton);

        // The Dictionary plus entry is shown only when the application object reports that feature
        // as active.
        boolean isDPlusActive = ((GarvatecApp) this.getApplication()).getIsDictionaryPlusActive();
        if (isDPlusActive) {
            dictionaryPlusButton.setVisibility(View.VISIBLE);
        } else {
            dictionaryPlusButton.setVisibility(View.GONE);
        }

        // fl and mainSV are assigned in initializeVariables further down; that still runs before
        // any click can arrive, so the swap below finds both views.
        dictionaryPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getSupportFragmentManager();
                DictionaryPlusSettingsFragment frag = new DictionaryPlusSettingsFragment();
                manager.beginTransaction().replace(R.id.fm, frag).commit();
                fl.setVisibility(View.VISIBLE);
                mainSV.setVisibility(View.GONE);
                isSubSettingsShown = true;
            }
        });

        Button onlineSourcesButton = findViewById(R.id.onlineSourcesButton);
        onlineSourcesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getSupportFragmentManager();
                OnlineSourcesSettingsFragment frag = new OnlineSourcesSettingsFragment();
                manager.beginTransaction().replace(R.id.fm, frag).commit();
                fl.setVisibility(View.VISIBLE);
                mainSV.setVisibility(View.GONE);
                isSubSettingsShown = true;
            }
        });

        // Must run before the stored values are pushed into the switches and seek bar, since it
        // assigns those fields.
        initializeVariables();

        getDictionaryPlusSASP();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Speech rate is stored as a String; when the key is missing the empty string fails to
        // parse, the exception is swallowed and the rate stays 10.
        int speechRate=10;
        try {
            speechRate = Integer.parseInt(sharedPreferences.getString("speechRate", ""));
        } catch (Exception e) {
        }


        // Each search flag defaults to true when it was never stored.
        boolean superSearch = sharedPreferences.getBoolean("superSearch", true);
        boolean ssNotification = sharedPreferences.getBoolean("ssNotification", true);
        boolean ssToast = sharedPreferences.getBoolean("ssToast", true);
        boolean ssButton = sharedPreferences.getBoolean("ssButton", true);
        boolean everySearch = sharedPreferences.getBoolean("everySearch", true);
        // 0 follows the system theme, 1 forces day and 2 forces night, matching the radio button
        // listeners below.
        int themeMode = sharedPreferences.getInt("themeMode", 0);

        ReminderStatus = localData.getReminderStatus();


        // Set before the listener is attached, so restoring the state does not schedule or cancel
        // a reminder.
        dailyNotificationSwitch.setChecked(ReminderStatus);

        // The search options are offered only up to API 28; on newer systems the whole section is
        // hidden. The switches get their stored state before their listeners are attached, so
        // restoring writes nothing and posts no event.
        if (Build.VERSION.SDK_INT <= 28) {
            superSearchSwitch.setChecked(superSearch);
            ssButtonSwitch.setChecked(ssButton);
            ssToastMessageSwitch.setChecked(ssToast);
            ssNotificationSwitch.setChecked(ssNotification);

            // The main switch saves its own flag and posts an event with all sub-options equal to
            // it; checking the sub-switches then runs each of their listeners, which save their
            // own key and post again. Turning it on therefore also shows the sample toast and
            // notification, and may open the overlay permission screen.
            superSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("superSearch", isChecked);
                    editor.apply();
                    ServiceMessageEvent serviceMessageEvent = new ServiceMessageEvent();
                    serviceMessageEvent.setAppForeground(true);
                    serviceMessageEvent.setSuperSearch(isChecked);
                    serviceMessageEvent.setSsButton(isChecked);
                    serviceMessageEvent.setSsToast(isChecked);
                    serviceMessageEvent.setSsNotification(isChecked);
                    EventBus.getDefault().post(serviceMessageEvent);

                    // the sub-options follow the main switch
                    ssButtonSwitch.setChecked(isChecked);
                    ssToastMessageSwitch.setChecked(isChecked);
                    ssNotificationSwitch.setChecked(isChecked);

                    // The service is started or stopped only after the sub-switches have been
                    // updated.
                    if (isChecked) {
                        startSuperSearch();
                    } else {
                        stopSuperSearch();
                    }
                }
            });

            // Turning the button option on without overlay permission opens the permission screen
            // and returns before anything is saved; onActivityResult then stores ssButton or
            // unchecks the switch. With permission, a preview image shows for 3 seconds and the
            // main switch is turned on.
            ssButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!Settings.canDrawOverlays(SettingsActivity.this)) {
                            forEvery = false;
                            checkDrawOverlayPermission();
                            return;
                        }
                        showButton();
                        superSearchSwitch.setChecked(true);
                    }

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("ssButton", isChecked);
                    editor.apply();
                    // The other flags are read back so the event carries the full stored state,
                    // not only the changed value.
                    boolean superSearch = sp.getBoolean("superSearch", true);
                    boolean ssToast = sp.getBoolean("ssToast", true);
                    boolean ssNotification = sp.getBoolean("ssNotification", true);
                    boolean everySearch = sp.getBoolean("everySearch", true);

                    ServiceMessageEvent serviceMessageEvent = new ServiceMessageEvent();
                    serviceMessageEvent.setAppForeground(true);
                    serviceMessageEvent.setSuperSearch(superSearch);
                    serviceMessageEvent.setSsButton(isChecked);
                    serviceMessageEvent.setSsToast(ssToast);
                    serviceMessageEvent.setSsNotification(ssNotification);
                    serviceMessageEvent.setEverySearch(everySearch);
                    EventBus.getDefault().post(serviceMessageEvent);
                }
            });

            // Saves the toast flag and posts the full state; turning it on also forces the main
            // switch on and shows a sample toast.
            ssToastMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("ssToast", isChecked);
                    editor.apply();
                    boolean superSearch = sp.getBoolean("superSearch", true);
                    boolean ssNotification = sp.getBoolean("ssNotification", true);
                    boolean ssButton = sp.getBoolean("ssButton", true);
                    boolean everySearch = sp.getBoolean("everySearch", true);

                    ServiceMessageEvent serviceMessageEvent = new ServiceMessageEvent();
                    serviceMessageEvent.setAppForeground(true);
                    serviceMessageEvent.setSuperSearch(superSearch);
                    serviceMessageEvent.setSsButton(ssButton);
                    serviceMessageEvent.setSsToast(isChecked);
                    serviceMessageEvent.setSsNotification(ssNotification);
                    serviceMessageEvent.setEverySearch(everySearch);
                    EventBus.getDefault().post(serviceMessageEvent);

                    if (isChecked) {
                        superSearchSwitch.setChecked(true);
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.example), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Saves the notification flag and posts the stored state; turning it on also forces
            // the main switch on and shows a sample notification.
            ssNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("ssNotification", isChecked);
                    editor.apply();
                    boolean superSearch = sp.getBoolean("superSearch", true);
                    boolean ssToast = sp.getBoolean("ssToast", true);
                    boolean ssButton = sp.getBoolean("ssButton", true);
                    boolean everySearch = sp.getBoolean("everySearch", true);

                    ServiceMessageEvent serviceMessageEvent = new ServiceMessageEvent();
                    serviceMessageEvent.setAppForeground(true);
                    serviceMessageEvent.setSuperSearch(superSearch);
                    serviceMessageEvent.setSsButton(ssButton);
                    serviceMessageEvent.setSsToast(ssToast);
                    serviceMessageEvent.setSsNotification(isChecked);
                    EventBus.getDefault().post(serviceMessageEvent);

                    if (isChecked) {
                        superSearchSwitch.setChecked(true);
                        showNotification();
                    }
                }
            });
        } else {
            // On API 29 and above the super search options are hidden, so their listeners are
            // never attached.
            LinearLayout superSearchLL = findViewById(R.id.settingsSuperLL);
            superSearchLL.setVisibility(View.GONE);
        }

        // Restored before the listener is attached, so the stored value does not start or stop the
        // service.
        searchEverySwitch.setChecked(everySearch);
        searchEverySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // Without overlay permission the switch is shown off again (the listener is not
                    // fired twice, nothing is saved) and the permission is asked; onActivityResult
                    // checks it once granted, which runs this listener with the permission.
                    if (!android.provider.Settings.canDrawOverlays(getApplicationContext())) {
                        forEvery = true;
                        searchEverySwitch.setChecked(false);
                        checkDrawOverlayPermission();
                        return;
                    }
                    searchEverySwitch.setChecked(true);
                }


                // Runs only once the permission check above has passed or the switch was turned
                // off.
                if (isChecked) {
                    startSuperSearch();
                } else {
                    stopSuperSearch();
                }

                // Unlike the other switches, this event sets only everySearch.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("everySearch", isChecked);
                editor.apply();
                ServiceMessageEvent serviceMessageEvent = new ServiceMessageEvent();
                serviceMessageEvent.setAppForeground(true);
                serviceMessageEvent.setEverySearch(isChecked);
                EventBus.getDefault().post(serviceMessageEvent);
            }
        });

        LinearLayout searchEveryLL = findViewById(R.id.searchEveryLL);

        // Saves the reminder status and enables the hour spinner with it; turning on schedules a
        // reminder at the stored hour, minute 0, and turning off cancels it.
        dailyNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReminderStatus = isChecked;
                dailyNotificationSpinner.setEnabled(isChecked);
                localData.setReminderStatus(isChecked);

                if (isChecked) {
                    NotificationScheduler.setReminder(SettingsActivity.this, NotificationReceiver.class, localData.get_hour(), 0);
                } else {
                    NotificationScheduler.cancelReminder(SettingsActivity.this, NotificationReceiver.class);
                }


            }
        });

        // Builds zero-padded labels: k = 7 gives "07:00" and k = 15 gives "15:00".
        String temp="";
        for(int k=0; k<24; k++){
            temp = ""+k;
            if(k<10){
                temp = "0" + temp;
            }
            dailyNotificationArray[k]=temp+":"+"00";
            dailyNotificationArrayInt[k]=k;
        }

        dailyNotificationSpinner = findViewById(R.id.dailyNotificationSpinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dailyNotificationArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dailyNotificationSpinner.setAdapter(adapter);
        dailyNotificationSpinner.setEnabled(ReminderStatus);
        // The stored hour is used directly as the position because index and hour are the same.
        dailyNotificationSpinner.setSelection(localData.get_hour());

        dailyNotificationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // While reminders are off the spinner is disabled and a selection is neither saved
                // nor scheduled.
                if(ReminderStatus) {
                    localData.set_hour(dailyNotificationArrayInt[position]);
                    NotificationScheduler.setReminder(SettingsActivity.this, NotificationReceiver.class, dailyNotificationArrayInt[position], 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Set before the listener is attached, so restoring the value does not write it back.
        seekBar.setProgress(speechRate);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // A progress of 0 is stored as 1, so a saved rate is at least 1; dragging to 0
                // saves "1".
                progress = progressValue;
                if (progress == 0) {
                    progress = 1;
                }

                SharedPreferences speechPref = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                SharedPreferences.Editor editor = speechPref.edit();
                // Stored as a String because onCreate reads it with getString and parses it.
                editor.putString("speechRate", String.valueOf(progress));
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // The theme choice is offered only from API 28; below that its section is hidden.
        if (Build.VERSION.SDK_INT >= 28) {
            RadioButton themeDefaultRB = findViewById(R.id.themeDefaultRB);
            RadioButton themeDayRB = findViewById(R.id.themeDayRB);
            RadioButton themeNightRB = findViewById(R.id.themeNightRB);
            // Default is checked first, so a stored themeMode other than 0, 1 or 2 leaves it
            // selected.
            themeDefaultRB.setChecked(true);
            switch (themeMode) {
                case 0:
                    themeDefaultRB.setChecked(true);
                    break;
                case 1:
                    themeDayRB.setChecked(true);
                    break;
                case 2:
                    themeNightRB.setChecked(true);
                    break;

            }

            // Each radio applies its night mode at once and stores its index, which the next
            // onCreate reads back to select the button.
            findViewById(R.id.themeDefaultRB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("themeMode", 0);
                    editor.apply();

                }
            });

            findViewById(R.id.themeDayRB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("themeMode", 1);
                    editor.apply();
                }
            });

            findViewById(R.id.themeNightRB).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("themeMode", 2);
                    editor.apply();
                }
            });
        } else {
            LinearLayout themeLL = findViewById(R.id.themeLL);
            themeLL.setVisibility(View.GONE);
        }

        TextView versionTV = findViewById(R.id.versionTV);
        versionTV.setText("V:2.4.5");

        // Colors the status bar with R.color.lightGray.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.lightGray));
    }


    /**
     * Sends the start action to CBWatcherService; the service reads the intent action to decide
     * what to do.
     */
    public void startSuperSearch() {
        Intent startIntent = new Intent(this, CBWatcherService.class);
        startIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
        startService(startIntent);
    }

    /**
     * The stop action is also delivered with startService, so the service itself handles stopping.
     */
    public void stopSuperSearch() {
        Intent stopIntent = new Intent(this, CBWatcherService.class);
        stopIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
        startService(stopIntent);
    }


    /**
     * Shows the preview image and hides it 3000 ms later. Since h and r are new on every call,
     * removeCallbacks does not cancel a hide posted by an earlier call.
     */
    private void showButton() {
        ImageView buttonImageView = findViewById(R.id.buttonImageView);
        buttonImageView.setVisibility(View.VISIBLE);
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                hideButton();
            }
        };
        h.removeCallbacks(r);
        h.postDelayed(r, 3000);

    }

    private void hideButton() {
        ImageView buttonImageView = findViewById(R.id.buttonImageView);
        buttonImageView.setVisibility(View.GONE);
    }

    /**
     * Posts a sample notification on channel id "Test" whose tap reopens this activity; it uses id
     * 1, so a repeated call replaces the previous one, and setAutoCancel removes it when tapped.
     */
    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Test")
                .setSmallIcon(R.drawable.d_notification)
                .setAutoCancel(true)
                .setContentTitle(getResources().getString(R.string.example))
                .setContentText(getResources().getString(R.string.example));

        Intent intent = new Intent(this, SettingsActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

// Issue the notification.
        mNotifyMgr.notify(1, builder.build());
    }

    /**
     * Binds the view fields and the premium and restore listeners, and schedules a one-time
     * background color animation on the premium button 1000 ms after onCreate.
     */
    private void initializeVariables() {
        fl = findViewById(R.id.fm);
        mainSV = findViewById(R.id.mainSV);
        seekBar = findViewById(R.id.seekBar1);
        superSearchSwitch = findViewById(R.id.superSearchSwitch);
        ssButtonSwitch = findViewById(R.id.ssButtonSwitch);
        ssNotificationSwitch = findViewById(R.id.ssNotificationSwitch);
        ssToastMessageSwitch = findViewById(R.id.ssToastSwitch);
        searchEverySwitch = findViewById(R.id.searchEverySwitch);
        buttonPremium = findViewById(R.id.PremiumTV);
        buttonRestore = findViewById(R.id.RestoreTV);
        dailyNotificationSwitch = findViewById(R.id.dailyNotificationSwitch);

        buttonPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                safedkStartActivity(SettingsActivity.this, intent);
            }
        });
        // The colors are boxed as Object for ofObject; ArgbEvaluator interpolates each channel
        // over 1500 ms and the listener casts the value back to int.
        Object colorFrom = getResources().getColor(R.color.colorPrimaryDark);
        Object colorTo = getResources().getColor(R.color.whiteGray);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(1500);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                buttonPremium.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                colorAnimation.start();
            }
        };
        h.removeCallbacks(r);
        h.postDelayed(r, 1000);

        // Restore only reads the stored isPremium flag and reports it as both a toast and a dialog
        // with the same text.
        buttonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stringToAlert = "";
                if (isPremium()) {
                    stringToAlert = (String) getText(R.string.hurray);
                    Toast.makeText(SettingsActivity.this, getText(R.string.hurray) + " Premium!", Toast.LENGTH_LONG).show();
                } else {
                    stringToAlert = (String) getText(R.string.nothingFound);
                    Toast.makeText(SettingsActivity.this, getText(R.string.nothingFound), Toast.LENGTH_LONG).show();
                }
                alert(stringToAlert);
            }
        });

    }

    /**
     * Called from onResume, so coming back from the purchase screen updates the labels once the
     * flag is set.
     */
    private void checkPremium() {
        if (isPremium()) {
            buttonRestore.setVisibility(View.GONE);
            findViewById(R.id.premiumLine).setVisibility(View.GONE);
            buttonPremium.setText("Premium!");
        }
    }

    /**
     * False until the isPremium preference is stored as true.
     */
    private boolean isPremium() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isPremium", false);
    }

    /**
     * Does nothing when the permission is already granted; otherwise the result arrives in
     * onActivityResult under REQUEST_CODE.
     */
    public void checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (!android.provider.Settings.canDrawOverlays(this)) {
            /** if not construct intent to request permission */
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            /** request permission via start activity for result */

            safedkStartActivityForResult(this, intent, REQUEST_CODE);
        }
    }

    /**
     * Rebuilds four dot views, highlights the one at position (valid range 0 to 3), and posts a
     * single page advance 5000 ms later.
     */
    public void addDotsIndicator(int position) {
        mDots = new TextView[4];
        dotsLL.removeAllViews();
        for (int i = 0; i < mDots.length; i++) {
            mDots[i] = new TextView(this);
            mDots[i].setText(Html.fromHtml("&#8226;"));
            mDots[i].setTextSize(35);
            mDots[i].setTextColor(Color.parseColor("#F8BCD1"));
            dotsLL.addView(mDots[i]);
        }

        if (mDots.length > 0) {
            mDots[position].setTextColor(getResources().getColor(R.color.colorPrimary));
        }

        // advance the pager to the next page, wrapping around after the last dot
        Runnable update = new Runnable() {
            @Override
            public void run() {
                if (currentPage == mDots.length) {
                    currentPage = 0;
                }
                inAppViewPager.setCurrentItem(currentPage++, true);
            }
        };
        // Clearing every pending callback keeps at most one scheduled advance, however often this
        // method is called.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(update, 5000);
    }

    /**
     * Handles two request codes: the account picker and the overlay permission screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EMAIL && resultCode == RESULT_OK) {
            accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            buttonPremium.setEnabled(true);
            buttonRestore.setEnabled(true);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("accountName", accountName);
            editor.apply();
            // The billing screen is opened after picking an account only when currentOpenType is
            // 1.
            if (currentOpenType == 1) {
                safedkStartActivity(this, new Intent(this, MainActivity.class));
            }

        }
        if (requestCode == REQUEST_CODE) {
            // Granted: ssButton is stored as true and the full state posted. Checking
            // searchEverySwitch reruns its listener, which now passes the permission check and
            // starts the service; otherwise the preview shows and the main switch is turned on.
            if (android.provider.Settings.canDrawOverlays(this)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("ssButton", true);
                editor.apply();
                boolean superSearch = sharedPreferences.getBoolean("superSearch", true);
                boolean ssToast = sharedPreferences.getBoolean("ssToast", true);
                boolean ssNotification = sharedPreferences.getBoolean("ssNotification", true);
                boolean everySearch = sharedPreferences.getBoolean("everySearch", true);

                ServiceMessageEvent serviceMessageEvent = new ServiceMessageEvent();
                serviceMessageEvent.setAppForeground(true);
                serviceMessageEvent.setSuperSearch(superSearch);
                serviceMessageEvent.setSsButton(true);
                serviceMessageEvent.setSsToast(ssToast);
                serviceMessageEvent.setSsNotification(ssNotification);
                serviceMessageEvent.setEverySearch(everySearch);
                EventBus.getDefault().post(serviceMessageEvent);

                if (forEvery) {
                    searchEverySwitch.setChecked(true);
                } else {
                    showButton();
                    superSearchSwitch.setChecked(true);
                }
            } else {
                // Denied: the requesting switch is turned off. For the button switch this runs its
                // listener with false, which saves and posts that.
                if (forEvery) {
                    searchEverySwitch.setChecked(false);
                } else {
                    ssButtonSwitch.setChecked(false);
                }
            }
        }
    }


    /**
     * Refreshes the premium labels each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkPremium();
    }

    @Override
    protected void onPause() {
        // Writes dictionaryPlusSA only after something set isDictionaryPlusUpdated.
        if(isDictionaryPlusUpdated) {
            saveDictionaryPlus();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Base64-decodes s with the DEFAULT flags and builds a String from the bytes with the platform
     * default charset; malformed Base64 throws IllegalArgumentException.
     */
    public static String decrypt(String s) {
        final byte[] bytes = Base64.decode(s, Base64.DEFAULT);
        return new String(bytes);
    }

    /**
     * Shows a dialog whose single neutral button only dismisses it, since its listener is null,
     * and logs the message under TAG.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }


    /**
     * With a sub-settings page showing, back returns to the main scroll view and always saves
     * dictionaryPlusSA; the fragment stays in R.id.fm, only hidden. Otherwise the default back
     * handling runs and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (isSubSettingsShown) {
            fl.setVisibility(View.GONE);
            mainSV.setVisibility(View.VISIBLE);
            isSubSettingsShown = false;
            saveDictionaryPlus();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Matches onBackPressed, except that it saves only when isDictionaryPlusUpdated is set; it
     * reports the up event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        if (isSubSettingsShown) {
            fl.setVisibility(View.GONE);
            mainSV.setVisibility(View.VISIBLE);
            isSubSettingsShown = false;
            if(isDictionaryPlusUpdated) {
                saveDictionaryPlus();
            }
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * Also updates the in-memory field: "+a+b" is stored, and kept, as "a+b".
     */
    private void saveDictionaryPlus() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if(dictionaryPlusSA.startsWith("+")) {
            dictionaryPlusSA = dictionaryPlusSA.substring(1);    // remove first '+' sign
        }

        editor.putString("dictionaryPlus", dictionaryPlusSA);
        editor.apply();
    }

    /**
     * Changes only the in-memory value; it reaches preferences on the next back, up or pause.
     */
    public void setDictionaryPlusSA(String dictionaryPlus) {
        this.dictionaryPlusSA = dictionaryPlus;
    }

    /**
     * Loads the stored value, or "" when absent; onCreate calls it before any save can run.
     */
    public void getDictionaryPlusSASP() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        dictionaryPlusSA = sharedPreferences.getString("dictionaryPlus", "");
    }

    /**
     * Logs a fixed message, ignores a null intent, and otherwise starts the activity for a result
     * on the given activity.
     */
    public static void safedkStartActivityForResult(SettingsActivity settingsActivity, Intent intent, int requestCode){
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/garvatec/frfa/SettingsActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if(intent == null) return;
        settingsActivity.startActivityForResult(intent, requestCode);
    }


    /**
     * Same as the method above, without a result: logs, ignores a null intent, otherwise starts
     * the activity.
     */
    public static void safedkStartActivity(SettingsActivity settingsActivity, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/garvatec/frfa/SettingsActivity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) return;
        settingsActivity.startActivity(intent);
    }
}
