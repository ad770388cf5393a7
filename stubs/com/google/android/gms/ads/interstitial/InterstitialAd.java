// Stand-in for the Google Mobile Ads SDK's InterstitialAd: load always hands a new ad to the
// callback, and show only logs, under the tag "Ads".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        Log.i("Ads", "interstitial loaded: " + adUnitId);
        // Calls back before load returns; the SDK calls back asynchronously.
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    public void show(Activity activity) {
        Log.i("Ads", "interstitial shown");
    }
}
