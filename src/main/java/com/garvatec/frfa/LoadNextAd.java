/*
 * Loads native ads into the bar on a timer. The constructor starts the first load, and each load
 * posts the next one on the main thread after the interval, so the cycle keeps running until
 * onPause or onDestroy removes the pending callback. The owning screen must forward its onResume,
 * onPause and onDestroy calls. onResume restarts the wait without loading at once, and onDestroy
 * also frees the ad on show.
 */
package com.garvatec.frfa;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads a native ad into a screen's ad bar at once, and the next one every given number of
 * minutes while the screen is resumed. The bar shows only once an ad has filled.
 */
public class LoadNextAd {
    private final Activity activity;
    private final LinearLayout adBar;
    private final TemplateView templateView;
    private final long interval;
    /**
     * Bound to the main looper, so each timed load starts on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAd nativeAd;
    private final Runnable loadNext = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    public LoadNextAd(int minutes, Activity activity, LinearLayout adBar, TemplateView templateView) {
        this.activity = activity;
        this.adBar = adBar;
        this.templateView = templateView;
        // The multiplication becomes long at the 1000L step; e.g. 3 minutes gives 180 * 1000 =
        // 180000 ms.
        interval = minutes * 60 * 1000L;
        load();
    }

    private void load() {
        AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(R.string.nativeAdID))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // An ad that arrives after the screen is destroyed is freed at once and
                        // never shown.
                        if (activity.isDestroyed()) {
                            ad.destroy();
                            return;
                        }
                        // Frees the ad being replaced, so only the newest is held for onDestroy to
                        // free.
                        if (nativeAd != null) nativeAd.destroy();
                        nativeAd = ad;
                        templateView.setNativeAd(ad);
                        adBar.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The bar keeps what it showed; with nothing loaded yet it stays hidden.
                        Log.d("LoadNextAd", loadAdError.getMessage());
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
        // Each load schedules the next, so the timer needs no other loop; a failed load still
        // schedules the next try.
        handler.postDelayed(loadNext, interval);
    }

    public void onResume() {
        // Removing first keeps at most one load pending, whatever was posted before.
        handler.removeCallbacks(loadNext);
        handler.postDelayed(loadNext, interval);
    }

    public void onPause() {
        handler.removeCallbacks(loadNext);
    }

    public void onDestroy() {
        handler.removeCallbacks(loadNext);
        if (nativeAd != null) nativeAd.destroy();
    }
}
