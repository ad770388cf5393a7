// Stand-in for the User Messaging Platform's ConsentForm: show stands for a person who consents,
// so the status becomes OBTAINED before the dismissed listener is called.
package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        Log.i("Ads", "consent form shown");
        UserMessagingPlatform.getConsentInformation(activity).setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        dismissedListener.onConsentFormDismissed(null);
    }
}
