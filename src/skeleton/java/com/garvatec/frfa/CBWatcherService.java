// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.app.Service; import android.content.Intent; import android.os.IBinder;
public class CBWatcherService extends Service { public IBinder onBind(Intent i) { return null; } }
