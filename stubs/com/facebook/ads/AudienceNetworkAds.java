// Stand-in for the Audience Network SDK: initialisation, which has nothing to set up here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    public static void initialize(Context context) {
    }

    // The SDK runs no process of its own here, so the app never is one.
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
