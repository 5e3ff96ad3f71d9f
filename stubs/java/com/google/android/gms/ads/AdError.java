/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served): it shows nothing and
 * loads nothing. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
