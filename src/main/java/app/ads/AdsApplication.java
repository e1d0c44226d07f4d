/*
 * Starts the Audience Network SDK and configures a push client once per process, and offers static
 * helpers that fill a FrameLayout with a banner from AdMob or from Audience Network. Both banner
 * helpers start the load, clear the container at once, and add the ad view only when the network
 * reports a loaded ad, so on failure the container stays empty. Ad unit IDs are read from
 * LauncherActivity.adConfig, which has to be non-null before either helper runs.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import app.push.PushClient;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import uma.multi.alarmclock.manager.android.simplealarm.splash.activity.LauncherActivity;

public class AdsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AudienceNetworkAds.isInAdsProcess(this);
        // Every push option is set on the builder first; init() comes last so the client starts
        // with these settings applied.
        PushClient.Builder builder = PushClient.newBuilder(this);
        builder.setAutoPrompt(false);
        builder.setDisplayOption(PushClient.DisplayOption.Notification);
        builder.setUnsubscribeWhenDisabled(true);
        builder.setFilterOtherReceivers(true);
        builder.init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * The context must be an Activity because getAdaptiveBannerSize casts it to one; any other
     * Context throws ClassCastException.
     */
    public static void loadAdMobBanner(Context context, FrameLayout container) {
        AdView adView = new AdView(context);
        adView.setAdSize(getAdaptiveBannerSize(context));
        adView.setAdUnitId(LauncherActivity.adConfig.getAdMobBanner());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container is cleared again before the add, so it holds only this banner even
                // if something was put there during the load.
                if (container != null) {
                    container.removeAllViews();
                    container.addView(adView);
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // This runs right after loadAd starts, before any callback, so an old banner disappears
        // while the new one loads and nothing replaces it if the load fails.
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * The width in dp is the screen width in pixels divided by density and truncated to an int;
     * for example, 1080 px at density 3.0 gives 360 dp, and the result is an anchored adaptive
     * size for that width in the current orientation.
     */
    public static com.google.android.gms.ads.AdSize getAdaptiveBannerSize(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context, adWidth);
    }

    /**
     * Unlike the AdMob path this uses a fixed 50-dp-high banner; onError is empty, so a failed
     * load just leaves the container cleared.
     */
    public static void loadFacebookBanner(Context context, FrameLayout container) {
        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context,
                LauncherActivity.adConfig.getFbBanner(), AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (container != null) {
                    container.removeAllViews();
                    container.addView(adView);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
        if (container != null) {
            container.removeAllViews();
        }
    }
}
