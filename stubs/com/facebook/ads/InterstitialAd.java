// Stand-in for the Audience Network SDK: an interstitial whose loads never fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd implements Ad {
    public InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        reportNoFill(this, adListener);
    }

    public boolean show() {
        return false;
    }

    /** Answers a load with "no fill" on the main thread, as the SDK calls back there. */
    static void reportNoFill(final Ad ad, final AdListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onError(ad, AdError.NO_FILL);
            }
        });
    }
}
