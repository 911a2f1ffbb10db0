// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.content.Context;
public class LocalData { public LocalData(Context c) {} public boolean getReminderStatus() { return false; } public void setReminderStatus(boolean b) {} public int get_hour() { return 0; } public void set_hour(int h) {} }
