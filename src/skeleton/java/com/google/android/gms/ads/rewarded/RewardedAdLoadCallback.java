// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads.rewarded;
import com.google.android.gms.ads.LoadAdError;
public abstract class RewardedAdLoadCallback { public void onAdLoaded(RewardedAd a) {} public void onAdFailedToLoad(LoadAdError e) {} }
