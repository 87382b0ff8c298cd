/*
 * Stand-in for UMP's consent information: one per app, keeping the status that the last update or
 * form gave.
 */
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { REQUIRED, NOT_REQUIRED, UNKNOWN }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private int consentStatus = ConsentStatus.UNKNOWN;
    private PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus =
        PrivacyOptionsRequirementStatus.UNKNOWN;

    ConsentInformation() {}

    /**
     * The activity and params are ignored, and the answer comes at once from
     * StandInConsentService, unlike UMP, which asks its server and answers later; a failure leaves
     * both statuses as they were.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        if (StandInConsentService.updateFailure != null) {
            onFailure.onConsentInfoUpdateFailure(new FormError(StandInConsentService.updateFailure));
            return;
        }
        consentStatus = StandInConsentService.consentStatus;
        privacyOptionsRequirementStatus = StandInConsentService.privacyOptionsRequirement;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }
}
