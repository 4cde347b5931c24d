/*
 * Stand-in for the Mobile Ads interstitial: a plain ad stand-in. loadAd makes an ad ready and
 * show uses it up; nothing is fetched or drawn, and the ad unit is not looked at.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
