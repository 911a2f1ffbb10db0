// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads.interstitial;
import android.app.Activity; import android.content.Context; import com.google.android.gms.ads.*;
public abstract class InterstitialAd { public static void load(Context c, String id, AdRequest r, InterstitialAdLoadCallback cb) {} public abstract void setFullScreenContentCallback(FullScreenContentCallback f); public abstract void show(Activity a); }
