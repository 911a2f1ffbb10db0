/*
 * Checks the daily reminder. The settings switch and the hour spinner schedule one repeating
 * AlarmManager alarm, and switching off cancels it. NotificationScheduler.nextReminderTime picks
 * today or tomorrow. A fired alarm makes NotificationReceiver post a word with its translation and
 * a tap intent to WordActivity, and the featured favourite from preferences wins over a random
 * word. Alarms and notifications are read through Robolectric's shadows of the system services.
 */
package com.garvatec.frfa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsReminderTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's alarm service, which also sees the alarms that settings and
     * NotificationScheduler set on the same context.
     */
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void reminderAt8SchedulesDailyAlarmAt0800AndOffCancelsIt() {
        SettingsActivity s = SettingsTest.openSettings();
        s.findViewById(R.id.dailyNotificationSwitch).performClick();
        ((Spinner) s.findViewById(R.id.dailyNotificationSpinner)).setSelection(8);
        // The spinner reports a selection through a posted callback, so the schedule is set only
        // after the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The trigger lies within one day of now, so an hour already past today moves to tomorrow.
        assertTrue(at.getTimeInMillis() - System.currentTimeMillis() <= AlarmManager.INTERVAL_DAY);

        s.findViewById(R.id.dailyNotificationSwitch).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void nextReminderIsTodayUntilItsTimeThenTomorrowAcrossMidnight() {
        // One minute before the reminder time on a year's last day, the next reminder is the same
        // day.
        Calendar now = new GregorianCalendar(2026, Calendar.DECEMBER, 31, 7, 59);
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 31, 8, 0), NotificationScheduler.nextReminderTime(now, 8, 0));
        now.set(Calendar.HOUR_OF_DAY, 8);
        now.set(Calendar.MINUTE, 0);
        // At exactly the reminder time the next one is a day later, crossing into the new year, so
        // an equal time counts as passed.
        assertEquals(new GregorianCalendar(2027, Calendar.JANUARY, 1, 8, 0), NotificationScheduler.nextReminderTime(now, 8, 0));
    }

    private Notification fire() {
        // Sets the 8:00 alarm directly, fires it and idles, so the receiver's work finishes before
        // the first posted notification is read.
        NotificationScheduler.setReminder(app, NotificationReceiver.class, 8, 0);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void firedReminderPostsRandomWordWithTranslationThatOpensIt() {
        Notification n = fire();
        String word = shadowOf(n).getContentTitle().toString();
        // Looks for a word whose name is the title and which has a translation named as the text,
        // so the pair must come from the database.
        Cursor c = new DBHelper(app).getReadableDatabase().rawQuery("SELECT w._id FROM word w JOIN translation t ON w._id=t.idWord JOIN word wt ON wt._id=t.idTranslation WHERE w.name=? AND wt.name=?",
                new String[]{word, shadowOf(n).getContentText().toString()});
        assertTrue(c.moveToFirst());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(WordActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(c.getString(0), tap.getStringExtra("id"));
    }

    @Test
    public void firedReminderPrefersFeaturedFavourite() {
        // The favourite's id is stored as a string and expected back unchanged as the tap intent's
        // id extra.
        SettingsTest.prefs().edit().putString("favWordName", "école").putString("favTranslationName", "مدرسه").putString("favWordID", "7").apply();
        Notification n = fire();
        assertEquals("école", shadowOf(n).getContentTitle().toString());
        assertEquals("مدرسه", shadowOf(n).getContentText().toString());
        assertEquals("7", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("id"));
    }
}
