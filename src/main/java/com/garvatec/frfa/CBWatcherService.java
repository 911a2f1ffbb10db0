/*
 * Watches the clipboard from a foreground service and reacts to each new primary clip.
 * onStartCommand reads five switches from preferences once, posts the running notice, and
 * registers the clipboard listener and the EventBus subscriber; onMessageEvent later overwrites
 * any switch an event carries. Each clip change runs performClipboardCheck, which normalises the
 * text, looks it up with findTranslation and, as the switches allow, shows a toast, a translation
 * notification or the floating button. showButton and removeButton share floatingButton and
 * hideRunnable, so at most one button is on screen at a time. onDestroy undoes the registrations.
 */
package com.garvatec.frfa;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Copy-to-search: a foreground service that watches the clipboard. A copied dictionary word gets
 * its translation as the flags say (toast, notification, floating button); with everySearch a
 * copied text not in the dictionary still gets the floating button that searches it.
 */
public class CBWatcherService extends Service {
    /**
     * One channel serves both the running notice and the translation notifications.
     */
    static final String CHANNEL_ID = "copySearch";
    /**
     * The two ids differ so a translation never replaces the running notice; reusing
     * TRANSLATION_ID makes each new translation replace the previous one.
     */
    static final int FOREGROUND_ID = 2;
    static final int TRANSLATION_ID = 3;
    /**
     * Each switch defaults to true when its preference is absent; superSearch gates the whole
     * dictionary-hit branch, and everySearch gates only the miss branch.
     */
    boolean superSearch, ssButton, ssToast, ssNotification, everySearch;
    ClipboardManager clipboardManager;
    View floatingButton;
    /**
     * Created with the service, so it posts to the main thread's looper, where the button views
     * are added and removed.
     */
    Handler handler = new Handler();

    /**
     * Kept in a field so that the same instance can be removed in onDestroy.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        public void onPrimaryClipChanged() {
            performClipboardCheck();
        }
    };

    /**
     * Posted for 5000 ms in showButton and cancelled in removeButton, so only the newest button's
     * timer can fire.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            removeButton();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent with this action ends the service instead of setting it up;
        // START_NOT_STICKY keeps the system from recreating it after this stop.
        if (intent != null && "ACTION_STOP_FOREGROUND_SERVICE".equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // A non-null clipboardManager marks setup as done, so repeated start commands do not
        // register the listener or the EventBus subscriber twice.
        if (clipboardManager == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            superSearch = sp.getBoolean("superSearch", true);
            ssButton = sp.getBoolean("ssButton", true);
            ssToast = sp.getBoolean("ssToast", true);
            ssNotification = sp.getBoolean("ssNotification", true);
            everySearch = sp.getBoolean("everySearch", true);

            // Notification channels exist only from API 26; on older versions the builder ignores
            // the channel id.
            if (Build.VERSION.SDK_INT >= 26) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.set_copySearchChannel), NotificationManager.IMPORTANCE_LOW));
            }
            startForeground(FOREGROUND_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.d_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.set_copySearchRunning))
                    .build());

            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.addPrimaryClipChangedListener(listener);
            EventBus.getDefault().register(this);
        }
        // START_STICKY lets the system restart the service after killing it; the restart delivers
        // a null intent, which the check above lets through to setup.
        return START_STICKY;
    }

    /**
     * Delivered on the main thread. A null getter leaves its switch unchanged, so an event may
     * carry only one value, e.g. just ssToast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServiceMessageEvent event) {
        if (event.getSuperSearch() != null) superSearch = event.getSuperSearch();
        if (event.getSsButton() != null) ssButton = event.getSsButton();
        if (event.getSsToast() != null) ssToast = event.getSsToast();
        if (event.getSsNotification() != null) ssNotification = event.getSsNotification();
        if (event.getEverySearch() != null) everySearch = event.getEverySearch();
    }

    private void performClipboardCheck() {
        ClipData clip = clipboardManager.getPrimaryClip();
        // Empty clips, and clips whose first item has no text (such as a URI-only item), are
        // ignored.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        // Lowercasing and trimming turns "  Maison " into "maison", because findTranslation
        // matches w.name exactly.
        String text = clip.getItemAt(0).getText().toString().toLowerCase().trim();
        if (text.equals("")) {
            return;
        }

        String translation = findTranslation(text);
        if (translation != null) {
            // With superSearch off, a dictionary hit produces nothing at all; everySearch is not
            // consulted for hits.
            if (!superSearch) {
                return;
            }
            if (ssToast) {
                Toast.makeText(this, text + ": " + translation, Toast.LENGTH_LONG).show();
            }
            if (ssNotification) {
                // Request code 0 with FLAG_UPDATE_CURRENT makes each notification update the same
                // pending intent's extras, so a tap opens the latest word; FLAG_IMMUTABLE is
                // required from API 31.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, searchIntent(text),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.d_notification)
                        .setAutoCancel(true)
                        .setContentTitle(text)
                        .setContentText(translation)
                        .setContentIntent(pendingIntent);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(TRANSLATION_ID, builder.build());
            }
            if (ssButton) {
                showButton(text);
            }
        } else if (everySearch) {
            showButton(text);
        }
    }

    /**
     * The translations of a dictionary word, comma-joined, or null when the word is not there.
     */
    private String findTranslation(String text) {
        // Opens and closes its own database on every clip change.
        SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
        // Joins the copied word to its translation rows and back to word for their names; two
        // matches such as house and home give "house, home", in whatever order SQLite returns
        // them, and no match leaves null.
        Cursor cursor = db.rawQuery("SELECT wt.name FROM word w JOIN translation t ON w._id=t.idWord JOIN word wt ON wt._id=t.idTranslation WHERE w.name=?", new String[]{text});
        String translation = null;
        while (cursor.moveToNext()) {
            translation = translation == null ? cursor.getString(0) : translation + ", " + cursor.getString(0);
        }
        cursor.close();
        db.close();
        return translation;
    }

    private Intent searchIntent(String text) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("wordName", text);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP brings back an
        // existing HomeActivity with the new extra instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * A floating button over other apps for 5 seconds; a tap searches the text in the app.
     */
    private void showButton(final String text) {
        // Without the overlay permission the button is skipped silently; the toast and
        // notification paths do not depend on it.
        if (!Settings.canDrawOverlays(this)) {
            return;
        }
        // Clears any earlier button and its timer first, so a quick second copy replaces the
        // button rather than adding another.
        removeButton();
        ImageView button = new ImageView(this);
        button.setImageResource(R.drawable.ic_launcher);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeButton();
                startActivity(searchIntent(text));
            }
        });
        // TYPE_APPLICATION_OVERLAY is required from API 26 and TYPE_PHONE is used before it;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(button, params);
        // Stored only after addView returns, so removeButton acts only on a view that was added.
        floatingButton = button;
        handler.postDelayed(hideRunnable, 5000);
    }

    private void removeButton() {
        handler.removeCallbacks(hideRunnable);
        if (floatingButton != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(floatingButton);
            floatingButton = null;
        }
    }

    @Override
    public void onDestroy() {
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(listener);
            EventBus.getDefault().unregister(this);
        }
        // Takes down any visible button so it does not outlive the service.
        removeButton();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
