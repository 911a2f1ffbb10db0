// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads;
public abstract class FullScreenContentCallback { public void onAdDismissedFullScreenContent() {} public void onAdFailedToShowFullScreenContent(AdError e) {} public void onAdShowedFullScreenContent() {} }
