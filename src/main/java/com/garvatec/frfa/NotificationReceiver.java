/*
 * Builds the daily word notification when the alarm's broadcast arrives. A favourite word saved in
 * preferences wins. With none saved, one random word-and-translation pair comes from the database,
 * and if that is empty too nothing is posted. A tap opens WordActivity with the word's id.
 */
package com.garvatec.frfa;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

/**
 * Fired by the daily alarm: posts the featured favourite word, or a random word, with its
 * translation. A tap opens the word.
 */
public class NotificationReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "dailyWord";
    /**
     * Serves as both the notification ID and the PendingIntent request code, so each new post
     * replaces the previous day's notification.
     */
    static final int NOTIFICATION_ID = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty name means no favourite is featured, which sends the code to the random pick
        // below.
        String wordName = sp.getString("favWordName", "");
        String translationName = sp.getString("favTranslationName", "");
        String wordID = sp.getString("favWordID", "");

        if (wordName.equals("")) {
            SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
            // Picks one row from all word-to-translation links, so a word with several
            // translations is more likely to come up.
            Cursor cursor = db.rawQuery("SELECT w._id, w.name, wt.name FROM word w JOIN translation t ON w._id=t.idWord JOIN word wt ON wt._id=t.idTranslation ORDER BY RANDOM() LIMIT 1", null);
            if (cursor.moveToFirst()) {
                wordID = cursor.getString(0);
                wordName = cursor.getString(1);
                translationName = cursor.getString(2);
            }
            cursor.close();
            db.close();
            if (wordName.equals("")) {
                return;
            }
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one again with the same ID does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.set_dailyWordChannel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent wordIntent = new Intent(context, WordActivity.class);
        wordIntent.putExtra("id", wordID);
        // Needed because a receiver's context has no activity task to start into.
        wordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses the one PendingIntent for this request code and swaps in the
        // new id extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, wordIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.d_notification)
                .setAutoCancel(true)
                .setContentTitle(wordName)
                .setContentText(translationName)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
