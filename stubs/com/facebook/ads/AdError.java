// Stand-in for the Audience Network SDK: the error a failed load reports.
package com.facebook.ads;

public final class AdError {
    public static final AdError NO_FILL = new AdError();
}
