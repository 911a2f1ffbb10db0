// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads.interstitial;
import com.google.android.gms.ads.LoadAdError;
public abstract class InterstitialAdLoadCallback { public void onAdLoaded(InterstitialAd a) {} public void onAdFailedToLoad(LoadAdError e) {} }
