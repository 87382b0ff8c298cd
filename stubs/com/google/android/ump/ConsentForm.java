/*
 * Stand-in for UMP's consent form: showing it stores the person's answer (OBTAINED when they agree,
 * the status unchanged when they close it) before the dismissed listener is called.
 */
package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

public final class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        Log.i("UserMessagingPlatform", "Form shown; the person " + (StandInConsentService.personAgrees ? "agrees" : "closes it"));
        if (StandInConsentService.personAgrees) {
            consentInformation.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        }
        listener.onConsentFormDismissed(null);
    }
}
