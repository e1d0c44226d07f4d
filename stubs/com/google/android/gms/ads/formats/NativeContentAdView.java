// Stand-in for the AdMob SDK: the layout root that holds a native content ad's asset views.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * setNativeAd has an empty body in this stub, unlike AdMob's, which binds the ad to the view to
 * track its impressions and clicks.
 */
public class NativeContentAdView extends FrameLayout {
    public View headlineView, imageView, bodyView, callToActionView, logoView, advertiserView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        this.headlineView = view;
    }

    public void setImageView(View view) {
        this.imageView = view;
    }

    public void setBodyView(View view) {
        this.bodyView = view;
    }

    public void setCallToActionView(View view) {
        this.callToActionView = view;
    }

    public void setLogoView(View view) {
        this.logoView = view;
    }

    public void setAdvertiserView(View view) {
        this.advertiserView = view;
    }

    public View getHeadlineView() {
        return this.headlineView;
    }

    public View getImageView() {
        return this.imageView;
    }

    public View getBodyView() {
        return this.bodyView;
    }

    public View getCallToActionView() {
        return this.callToActionView;
    }

    public View getLogoView() {
        return this.logoView;
    }

    public View getAdvertiserView() {
        return this.advertiserView;
    }

    public void setNativeAd(NativeContentAd ad) {
    }
}
