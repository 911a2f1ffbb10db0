// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.content.Context;
public class NotificationScheduler { public static void setReminder(Context c, Class<?> cls, int h, int m) {} public static void cancelReminder(Context c, Class<?> cls) {} }
