/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served): it shows nothing and
 * loads nothing. Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
