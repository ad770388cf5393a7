// Stand-in for the User Messaging Platform's ConsentInformation: the consent status is kept in the
// app's default SharedPreferences, UNKNOWN until an update, which makes it REQUIRED.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConsentInformation {

    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String KEY = "consent_status";

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getConsentStatus() {
        return preferences.getInt(KEY, ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int consentStatus) {
        preferences.edit().putInt(KEY, consentStatus).apply();
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // Every update sets REQUIRED, even over a stored OBTAINED, and succeeds at once; the UMP
        // SDK asks its server and keeps consent already given.
        setConsentStatus(ConsentStatus.REQUIRED);
        successListener.onConsentInfoUpdateSuccess();
    }
}
