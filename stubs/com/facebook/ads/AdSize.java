// Stand-in for the Audience Network SDK: banner heights.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
