/*
 * Collects ad-consent choices through Google's UMP SDK and reports each outcome to native code as
 * 1 when consent is obtained or not required, and 0 otherwise. Each public entry point takes
 * Unity's current activity and moves onto its UI thread. It then works on the ConsentInformation
 * for that activity. requestConsent and the forced path of showConsentForm refresh that state with
 * requestConsentInfoUpdate first. Showing a form goes through loadAndShowForm, which reads the
 * status again once the form is dismissed. Every path except showPrivacyOptionsForm ends in a call
 * to iscool_set_consent_result.
 */
package com.solvaro.core.services;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

/**
 * JNI bridge to Google UMP (User Messaging Platform) for consent management.
 *
 * Flow:
 *   requestConsent()      → checks state; shows form if consent is REQUIRED
 *   showConsentForm(bool) → forceRefresh=true re-fetches state before showing the form
 *   showPrivacyOptionsForm() → lets user change consent later
 *
 * Results are returned through the native callbacks below.
 */
public class ConsentBridge {

    // JNI natives – implemented in the game .so
    private static native int iscool_set_consent_result(int result);
    /**
     * Receives 1 when a privacy-options entry point is required, 2 when it is not required, and 0
     * for any other status, as mapped in requestConsent.
     */
    private static native int iscool_set_privacy_options_status(int status);

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static int storedConsentResult(ConsentInformation consentInfo) {
        // Maps the cached status to the native result code: OBTAINED or NOT_REQUIRED give 1, while
        // REQUIRED or any other value gives 0.
        int status = consentInfo.getConsentStatus();
        return (status == ConsentInformation.ConsentStatus.OBTAINED
             || status == ConsentInformation.ConsentStatus.NOT_REQUIRED) ? 1 : 0;
    }

    /**
     * Loads the consent form and shows it at once. The result is read only after dismissal, so it
     * reflects the user's choice. If loading fails, the cached status is reported without showing
     * anything, so the native side still gets one result either way.
     */
    private static void loadAndShowForm(Activity activity, ConsentInformation consentInfo) {
        UserMessagingPlatform.loadConsentForm(
            activity,
            new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                @Override
                public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                    consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            // Read current status: 3=OBTAINED, 1=NOT_REQUIRED
                            int status = consentInfo.getConsentStatus();
                            // This uses the same mapping as storedConsentResult. If the user
                            // closes the form while the status is still REQUIRED, the result is 0.
                            // A dismissal error is not inspected and only the status counts.
                            int result = (status == ConsentInformation.ConsentStatus.OBTAINED
                                       || status == ConsentInformation.ConsentStatus.NOT_REQUIRED) ? 1 : 0;
                            iscool_set_consent_result(result);
                        }
                    });
                }
            },
            new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                @Override
                public void onConsentFormLoadFailure(FormError loadError) {
                    // Load failure falls back to the stored consent state
                    iscool_set_consent_result(storedConsentResult(consentInfo));
                }
            }
        );
    }

    // ── Public API ───────────────────────────────────────────────────────────

    public static void requestConsent() {
        final Activity activity = UnityPlayer.currentActivity;
        // With no activity, the SDK cannot be called. Consent is then reported as granted (1) at
        // once, so native code waiting for a result is not left hanging.
        if (activity == null) {
            iscool_set_consent_result(1);
            return;
        }
        // UMP's form and update calls are made from the activity's UI thread. The JNI caller's
        // thread is never used for them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Default request parameters
                ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
                final ConsentInformation consentInfo =
                        UserMessagingPlatform.getConsentInformation(activity);

                consentInfo.requestConsentInfoUpdate(
                    activity,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // Immediately report privacy-options requirement
                            ConsentInformation.PrivacyOptionsRequirementStatus poStatus =
                                consentInfo.getPrivacyOptionsRequirementStatus();
                            // Encodes the enum for JNI. For example, REQUIRED becomes 1 and
                            // NOT_REQUIRED becomes 2, while any other status falls through to 0.
                            int poStatusInt = (poStatus
                                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) ? 1 :
                                (poStatus
                                == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) ? 2 : 0;
                            // This is sent before the consent result on every successful update,
                            // even when a form is shown next, so native code learns whether to
                            // offer a privacy-options button.
                            iscool_set_privacy_options_status(poStatusInt);

                            int status = consentInfo.getConsentStatus();
                            // The form is shown only when the refreshed status says consent is
                            // required. Any other status is reported directly without UI.
                            if (status == ConsentInformation.ConsentStatus.REQUIRED) {
                                loadAndShowForm(activity, consentInfo);
                            } else {
                                boolean granted = (status == ConsentInformation.ConsentStatus.OBTAINED
                                                || status == ConsentInformation.ConsentStatus.NOT_REQUIRED);
                                iscool_set_consent_result(granted ? 1 : 0);
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError requestError) {
                            // Failure falls back to the stored consent state
                            iscool_set_consent_result(storedConsentResult(consentInfo));
                        }
                    }
                );
            }
        });
    }

    /**
     * Shows the consent form.
     * @param forceRefresh If true, calls requestConsentInfoUpdate first before showing the form.
     *                     If false, loads and shows the form using cached consent state.
     */
    public static void showConsentForm(boolean forceRefresh) {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            iscool_set_consent_result(1);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A forced refresh shows the form whatever the status is. The result is still the
                // status read after dismissal, which is 1 only for OBTAINED or NOT_REQUIRED.
                if (forceRefresh) {
                    ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
                    final ConsentInformation consentInfo =
                            UserMessagingPlatform.getConsentInformation(activity);
                    consentInfo.requestConsentInfoUpdate(
                        activity,
                        params,
                        new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                            @Override
                            public void onConsentInfoUpdateSuccess() {
                                loadAndShowForm(activity, consentInfo);
                            }
                        },
                        new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                            @Override
                            public void onConsentInfoUpdateFailure(FormError requestError) {
                                iscool_set_consent_result(storedConsentResult(consentInfo));
                            }
                        }
                    );
                } else {
                    // This path skips the network refresh and relies on whatever state the SDK
                    // already holds from an earlier update.
                    ConsentInformation consentInfo =
                            UserMessagingPlatform.getConsentInformation(activity);
                    loadAndShowForm(activity, consentInfo);
                }
            }
        });
    }

    /** Shows the privacy options form so the user can change consent. */
    public static void showPrivacyOptionsForm() {
        final Activity activity = UnityPlayer.currentActivity;
        // Unlike the consent methods, this path reports nothing to native code, neither here nor
        // after dismissal.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserMessagingPlatform.showPrivacyOptionsForm(
                    activity,
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            // A form error is only logged. The consent status is not re-read, so a
                            // change made in this form is not pushed to native code.
                            if (formError != null) {
                                Log.w("iscool", "Privacy options form error: " + formError.getMessage());
                            }
                        }
                    }
                );
            }
        });
    }
}
