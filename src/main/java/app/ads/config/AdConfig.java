/*
 * A Serializable bean holding ad unit IDs for AdMob and Audience Network, two int flags and two
 * more string values. All fields are public, with defaults of "" for strings and 0 for ints, so a
 * no-arg instance returns no nulls until a setter or the full constructor passes one.
 * AdsApplication reads the banner IDs from here when it builds its banner views.
 */
package app.ads.config;

import java.io.Serializable;

public class AdConfig implements Serializable {
    public String adMobAppID = "", adMobInter = "", adMobBanner = "", adMobNative = "",
            fbInter = "", fbBanner = "", fbNative = "", fbNativeBanner = "", privacy = "", moreapp = "";
    /**
     * These flags are stored as ints, not booleans; nothing in this class reads or checks their
     * values.
     */
    public int isfbEnable = 0, isAdmobEnable = 0;

    /**
     * Leaves every field at its declared default, so the object can be filled later through the
     * setters or the public fields.
     */
    public AdConfig() {
    }

    /**
     * The parameter order is not the field order: the two int flags come between fbNativeBanner
     * and privacy. Swapping two String arguments still compiles and silently stores IDs in the
     * wrong fields.
     */
    public AdConfig(String adMobAppID, String adMobInter, String adMobBanner, String adMobNative, String fbInter, String fbBanner, String fbNative, String fbNativeBanner, int isfbEnable, int isAdmobEnable, String privacy, String moreapp) {
        this.adMobAppID = adMobAppID;
        this.adMobInter = adMobInter;
        this.adMobBanner = adMobBanner;
        this.adMobNative = adMobNative;
        this.fbInter = fbInter;
        this.fbBanner = fbBanner;
        this.fbNative = fbNative;
        this.fbNativeBanner = fbNativeBanner;
        this.isfbEnable = isfbEnable;
        this.isAdmobEnable = isAdmobEnable;
        this.privacy = privacy;
        this.moreapp = moreapp;
    }

    public String getAdMobAppID() {
        return adMobAppID;
    }

    public void setAdMobAppID(String adMobAppID) {
        this.adMobAppID = adMobAppID;
    }

    public String getAdMobInter() {
        return adMobInter;
    }

    public void setAdMobInter(String adMobInter) {
        this.adMobInter = adMobInter;
    }

    /**
     * loadAdMobBanner passes this value to AdView.setAdUnitId.
     */
    public String getAdMobBanner() {
        return adMobBanner;
    }

    public void setAdMobBanner(String adMobBanner) {
        this.adMobBanner = adMobBanner;
    }

    public String getAdMobNative() {
        return adMobNative;
    }

    public void setAdMobNative(String adMobNative) {
        this.adMobNative = adMobNative;
    }

    public String getFbInter() {
        return fbInter;
    }

    public void setFbInter(String fbInter) {
        this.fbInter = fbInter;
    }

    /**
     * loadFacebookBanner passes this value as the placement ID of its Audience Network AdView.
     */
    public String getFbBanner() {
        return fbBanner;
    }

    public void setFbBanner(String fbBanner) {
        this.fbBanner = fbBanner;
    }

    public String getFbNative() {
        return fbNative;
    }

    public void setFbNative(String fbNative) {
        this.fbNative = fbNative;
    }

    public String getFbNativeBanner() {
        return fbNativeBanner;
    }

    public void setFbNativeBanner(String fbNativeBanner) {
        this.fbNativeBanner = fbNativeBanner;
    }

    public int getIsfbEnable() {
        return isfbEnable;
    }

    public void setIsfbEnable(int isfbEnable) {
        this.isfbEnable = isfbEnable;
    }

    public int getIsAdmobEnable() {
        return isAdmobEnable;
    }

    public void setIsAdmobEnable(int isAdmobEnable) {
        this.isAdmobEnable = isAdmobEnable;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getMoreapp() {
        return moreapp;
    }

    public void setMoreapp(String moreapp) {
        this.moreapp = moreapp;
    }
}
