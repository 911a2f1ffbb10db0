/*
 * Keeps one repeating daily alarm that broadcasts to the given receiver class. setReminder clears
 * the old alarm, then arms the next hour:min and every 24 hours after it. cancelReminder removes
 * the alarm.
 */
package com.garvatec.frfa;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules and cancels the daily reminder alarm that fires the given receiver.
 */
public class NotificationScheduler {
    /**
     * Both methods build their PendingIntents with this shared request code, so they match, which
     * is how cancel finds the alarm.
     */
    static final int DAILY_REMINDER_REQUEST_CODE = 100;

    public static void setReminder(Context context, Class<?> cls, int hour, int min) {
        Calendar setcalendar = nextReminderTime(Calendar.getInstance(), hour, min);

        // a new reminder replaces the old one
        cancelReminder(context, cls);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time.
        am.setRepeating(AlarmManager.RTC_WAKEUP, setcalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent(context, cls));
    }

    public static void cancelReminder(Context context, Class<?> cls) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = pendingIntent(context, cls);
        am.cancel(pendingIntent);
        // Cancels the PendingIntent itself as well, after the alarm manager has dropped it.
        pendingIntent.cancel();
    }

    /**
     * The first hour:min after now: today's, or tomorrow's when today's has passed.
     */
    static Calendar nextReminderTime(Calendar now, int hour, int min) {
        Calendar setcalendar = (Calendar) now.clone();
        setcalendar.set(Calendar.HOUR_OF_DAY, hour);
        setcalendar.set(Calendar.MINUTE, min);
        setcalendar.set(Calendar.SECOND, 0);
        setcalendar.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed. E.g. at 20:30 with hour 20 and min 0, today's
        // 20:00 is not after now, so tomorrow's 20:00 is returned.
        if (!setcalendar.after(now)) {
            setcalendar.add(Calendar.DATE, 1);
        }
        return setcalendar;
    }

    private static PendingIntent pendingIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        return PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
