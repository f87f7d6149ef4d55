package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK's interstitial ad, an ad service that can't be had here: it
 * logs each request and shows no ad.
 */
public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void showAd() {
        Log.i("StartAppAd", "showAd for " + StartAppSDK.appId + ": no ad here");
    }

    public void loadAd() {
        Log.i("StartAppAd", "loadAd for " + StartAppSDK.appId + ": no ad here");
    }
}
