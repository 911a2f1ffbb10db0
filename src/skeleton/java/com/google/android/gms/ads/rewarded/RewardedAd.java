// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads.rewarded;
import android.app.Activity; import android.content.Context; import com.google.android.gms.ads.*;
public abstract class RewardedAd { public static void load(Context c, String id, AdRequest r, RewardedAdLoadCallback cb) {} public abstract void setFullScreenContentCallback(FullScreenContentCallback f); public abstract void show(Activity a, OnUserEarnedRewardListener l); }
