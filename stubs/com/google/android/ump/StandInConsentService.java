/*
 * Stand-in for Google's consent service and for the person answering the form: what the service
 * answers for this user and what the person chooses, set by the example or a test.
 */
package com.google.android.ump;

public final class StandInConsentService {
    /** One of ConsentInformation.ConsentStatus. */
    public static int consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
    public static ConsentInformation.PrivacyOptionsRequirementStatus privacyOptionsRequirement =
        ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN;
    /** When set, a consent information update fails with this message. */
    public static String updateFailure;
    /** When set, loading a form fails with this message. */
    public static String formLoadFailure;
    /** True when the person agrees in a form, false when they close it. */
    public static boolean personAgrees;

    private StandInConsentService() {}
}
