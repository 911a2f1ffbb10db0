/*
 * Downloads a JSON object of app settings on a background thread and copies it into the default
 * preferences. doInBackground takes the URL from the settingsURL preference, falling back to the
 * string resource, fetches it through HttpHandler, stores each key by type and stamps lastTimeRun.
 * onPostExecute, on the main thread, tells a still-running OnlineActivity that launched the task
 * to reread its service settings and restart its attempts from the first solution.
 */
package com.garvatec.frfa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Fetches the app settings (service URLs and parameter names, orders, switches) from the URL in
 * the preference "settingsURL" and stores every key in the default preferences with its JSON type.
 */
public class GetAppSettings extends AsyncTask<Void, Void, Void> {

    /**
     * Weak, so a pending task does not keep a finished activity in memory.
     */
    private final WeakReference<Context> contextReference;

    public GetAppSettings(Context context) {
        contextReference = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Context context = contextReference.get();
        if (context == null) {
            return null;
        }
        // The application context gives the same default preferences file whatever context started
        // the task.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String settingsURL = preferences.getString("settingsURL", context.getString(R.string.settingsURL));
        String jsonStr = new HttpHandler().makeServiceCall(settingsURL);
        // A null body, from a network failure or a non-2xx status, leaves the preferences and
        // lastTimeRun untouched.
        if (jsonStr != null) {
            try {
                JSONObject settings = new JSONObject(jsonStr);
                SharedPreferences.Editor editor = preferences.edit();
                Iterator<String> keys = settings.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = settings.get(key);
                    // true is stored with putBoolean and 3 with putInt; 3.5, numbers beyond int
                    // range, arrays and objects go through toString, so {"a":[1,2]} stores "a" as
                    // "[1,2]".
                    if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    } else {
                        editor.putString(key, value.toString());
                    }
                }
                // Stamped only after a successful parse.
                editor.putLong("lastTimeRun", System.currentTimeMillis());
                // apply writes to disk later but updates the in-memory values at once, so
                // readServiceSettings in onPostExecute already sees them.
                editor.apply();
            } catch (JSONException e) {
                // A parse error skips apply, so none of the keys from this answer is stored.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Context context = contextReference.get();
        // Any other context, or an activity that is finishing, gets no further call.
        if (context instanceof OnlineActivity && !((OnlineActivity) context).isFinishing()) {
            OnlineActivity activity = (OnlineActivity) context;
            // The round after the settings is the last one: if it fails too, tryNextSolution
            // shows the retry button.
            activity.connectionProblem = true;
            activity.readServiceSettings();
            activity.tryNextSolution(0);
        }
    }
}
