/*
 * Stand-in for UMP's entry point (a consent service, not rebuilt).
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static ConsentInformation sConsentInformation;

    private UserMessagingPlatform() {}

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (sConsentInformation == null) {
            sConsentInformation = new ConsentInformation();
        }
        return sConsentInformation;
    }

    /**
     * The form loads at once and succeeds unless formLoadFailure is set, even when no update has
     * run, unlike UMP, which loads asynchronously and fails when no form is available.
     */
    public static void loadConsentForm(Activity activity, OnConsentFormLoadSuccessListener onSuccess,
            OnConsentFormLoadFailureListener onFailure) {
        if (StandInConsentService.formLoadFailure != null) {
            onFailure.onConsentFormLoadFailure(new FormError(StandInConsentService.formLoadFailure));
            return;
        }
        onSuccess.onConsentFormLoadSuccess(new ConsentForm(getConsentInformation(activity)));
    }

    /** Shows the privacy options form when the update said that it is required. */
    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation consentInformation = getConsentInformation(activity);
        if (consentInformation.getPrivacyOptionsRequirementStatus()
                != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError("privacy options form is not required"));
            return;
        }
        new ConsentForm(consentInformation).show(activity, listener);
    }
}
