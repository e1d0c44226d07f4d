// Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not served here: only the
// members this app calls. No ad ever fills, so every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}
}
