// Stand-in for the Google Mobile Ads SDK's AdView: a plain View from the layout that logs, under
// the tag "Ads", each banner it loads and destroys. It fetches and draws no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // Throws for a banner without a view id, unlike the SDK.
        Log.i("Ads", "banner loaded: " + getResources().getResourceEntryName(getId()));
    }

    public void destroy() {
        Log.i("Ads", "banner destroyed: " + getResources().getResourceEntryName(getId()));
    }
}
