package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK, an ad service that can't be had here: it only keeps the app
 * id that it was initialised with and shows no ad.
 */
public class StartAppSDK {
    static String appId;

    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
        Log.i("StartAppSDK", "init " + appId);
    }
}
