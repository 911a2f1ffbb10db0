package com.garvatec.frfa;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvatec.frfa.billing.TrivialDriveRepository;

import java.util.Locale;

/**
 * The application object: holds the billing repository for the whole process and the count of
 * word screens opened, and answers the two questions the screens ask about settings.
 */
public class GarvatecApp extends Application {

    public AppContainer appContainer;
    /**
     * Raised by WordActivity for a user who is not premium; lives as long as the process.
     */
    public int wordActivityEntranceCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appContainer = new AppContainer();
    }

    /**
     * The Dictionary Plus switch, as the app settings fetched by GetAppSettings give it.
     */
    public boolean getIsDictionaryPlusActive() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("isDictionaryPlusActive", false);
    }

    /**
     * The display name of a language code, e.g. "de" gives "German".
     */
    public String convertCodeToName(String code) {
        return new Locale(code).getDisplayLanguage();
    }

    /**
     * Objects shared by every screen.
     */
    public class AppContainer {
        public final TrivialDriveRepository trivialDriveRepository = new TrivialDriveRepository(GarvatecApp.this);
    }
}
