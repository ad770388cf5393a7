// Stand-in for the Google Mobile Ads SDK's MobileAds (no ad service is reached): initialize reports
// completion at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("Ads", "initialized");
        listener.onInitializationComplete(new InitializationStatus());
    }
}
