// Stand-in for the AdMob SDK: a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // An anchored banner is as wide as asked and a fixed 50 dp high.
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
