// Stand-in for the AdMob SDK: a banner size, which no ad here is ever shown in.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
