// Stand-in for Google Mobile Ads (no registry here serves it): no ad is fetched or drawn.
// What the app-open, interstitial and rewarded stand-ins share: loading delivers an ad on the
// main thread; showing it reports it shown, then dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected static void deliver(Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(onLoaded);
    }

    protected void present(Activity activity, Runnable whileShown) {
        Log.i("Ads", getClass().getSimpleName() + " shown on " + activity.getClass().getSimpleName());
        if (callback != null) callback.onAdShowedFullScreenContent();
        whileShown.run();
        // Dismissal is posted at once, not when the user closes the ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
