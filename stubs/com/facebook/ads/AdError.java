// Stand-in for the Audience Network SDK: the error a failed load reports.
package com.facebook.ads;

public final class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    public final int errorCode;
    public final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
