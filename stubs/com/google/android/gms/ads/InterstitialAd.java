// Stand-in for the AdMob SDK: an interstitial that never loads, so isLoaded stays false.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdView.NoFill.report(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
