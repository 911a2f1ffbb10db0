/*
 * Reads and writes the reminder's on/off state and hour in the app's default shared preferences,
 * and each write is saved in the background by apply.
 */
package com.garvatec.frfa;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The daily reminder's switch and hour, kept in the default preferences.
 */
public class LocalData {
    private static final String REMINDER_STATUS = "reminderStatus";
    private static final String HOUR = "hour";
    private SharedPreferences appSharedPrefs;

    public LocalData(Context context) {
        appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getReminderStatus() {
        // Off until the user turns it on.
        return appSharedPrefs.getBoolean(REMINDER_STATUS, false);
    }

    public void setReminderStatus(boolean status) {
        appSharedPrefs.edit().putBoolean(REMINDER_STATUS, status).apply();
    }

    public int get_hour() {
        // 20 until an hour has been saved.
        return appSharedPrefs.getInt(HOUR, 20);
    }

    public void set_hour(int hour) {
        appSharedPrefs.edit().putInt(HOUR, hour).apply();
    }
}
