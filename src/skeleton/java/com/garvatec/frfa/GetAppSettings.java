// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.content.Context; import android.os.AsyncTask;
public class GetAppSettings extends AsyncTask<Void, Void, Void> { public GetAppSettings(Context c) {} protected Void doInBackground(Void... v) { return null; } }
