// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.content.*;
public class NotificationReceiver extends BroadcastReceiver { public void onReceive(Context c, Intent i) {} }
