// Stand-in for the AdMob SDK: a banner view whose loads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        NoFill.report(adListener);
    }

    /** Answers every load with "no fill" on the main thread, as the SDK calls back there. */
    static final class NoFill {
        static void report(final AdListener listener) {
            if (listener == null) return;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
                }
            });
        }
    }
}
