// Stand-in for the Google Mobile Ads LoadAdError: the error every stand-in load ends with.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }

    /**
     * Runs the failure on the main thread, as the SDK delivers its load results.
     */
    public static void postNoFill(final AdLoadFailure failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failure.onAdFailedToLoad(new LoadAdError("No fill."));
            }
        });
    }

    public interface AdLoadFailure {
        void onAdFailedToLoad(LoadAdError error);
    }
}
