/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served): it shows nothing and
 * loads nothing. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
