// Stand-in for the Audience Network SDK: initialisation, which has nothing to set up here.
package com.facebook.ads;

import android.app.Application;
import android.content.Context;

public final class AudienceNetworkAds {
    public static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    // The SDK runs no process of its own here, so the app never is one.
    public static boolean isInAdsProcess(Context context) {
        return !(context instanceof Application);
    }
}
