/*
 * Checks how ConsentBridge turns the consent service's answers and the person's choice on the form
 * into iscool_set_privacy_options_status and iscool_set_consent_result callbacks. Each test sets
 * static fields on StandInConsentService, calls a bridge method, drains the main looper and then
 * compares the recorded callbacks in order. In the cases shown, the privacy options status is 0, 1
 * or 2 for UNKNOWN, REQUIRED and NOT_REQUIRED, and the consent result is 0 or 1.
 */
package com.solvaro.core.services;

import static org.junit.Assert.assertEquals;

import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;
import com.google.android.ump.StandInConsentService;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { UnityHost.ShadowAdBridge.class, UnityHost.ShadowConsentBridge.class },
        instrumentedPackages = "com.solvaro.core.services")
public class ConsentBridgeTest {

    @Before
    public void startGame() throws Exception {
        UnityHost.start();
        // The failure fields are static, so they are reset here to keep one test's failure from
        // leaking into the next.
        StandInConsentService.updateFailure = null;
        StandInConsentService.formLoadFailure = null;
    }

    /** Sets what the consent service answers and the person chooses, and asks for consent. */
    private static void requestConsent(int status, PrivacyOptionsRequirementStatus privacyOptions, boolean agrees) {
        StandInConsentService.consentStatus = status;
        StandInConsentService.privacyOptionsRequirement = privacyOptions;
        StandInConsentService.personAgrees = agrees;
        ConsentBridge.requestConsent();
        UnityHost.idle();
    }

    private static void assertCalls(String... expected) {
        assertEquals(Arrays.asList(expected), UnityHost.calls);
        UnityHost.calls.clear();
    }

    @Test
    public void grantsWithoutAnActivity() {
        // Without an activity, requestConsent and showConsentForm each answer 1 at once, and
        // showPrivacyOptionsForm sends nothing.
        UnityPlayer.currentActivity = null;
        ConsentBridge.requestConsent();
        ConsentBridge.showConsentForm(true);
        ConsentBridge.showPrivacyOptionsForm();
        assertCalls("iscool_set_consent_result(1)", "iscool_set_consent_result(1)");
    }

    @Test
    public void showsTheFormOnlyWhenConsentIsRequired() {
        // Only REQUIRED lets the person's choice decide between 1 and 0; UNKNOWN gives 0 and
        // NOT_REQUIRED gives 1, whatever personAgrees is set to.
        requestConsent(ConsentStatus.REQUIRED, PrivacyOptionsRequirementStatus.REQUIRED, true);
        assertCalls("iscool_set_privacy_options_status(1)", "iscool_set_consent_result(1)");
        requestConsent(ConsentStatus.REQUIRED, PrivacyOptionsRequirementStatus.NOT_REQUIRED, false);
        assertCalls("iscool_set_privacy_options_status(2)", "iscool_set_consent_result(0)");
        requestConsent(ConsentStatus.UNKNOWN, PrivacyOptionsRequirementStatus.UNKNOWN, true);
        assertCalls("iscool_set_privacy_options_status(0)", "iscool_set_consent_result(0)");
        requestConsent(ConsentStatus.NOT_REQUIRED, PrivacyOptionsRequirementStatus.UNKNOWN, false);
        assertCalls("iscool_set_privacy_options_status(0)", "iscool_set_consent_result(1)");
    }

    @Test
    public void fallsBackToTheStoredStatusWhenUpdateOrFormLoadFails() {
        // Agreeing first leaves a stored status that the failing update below falls back on.
        requestConsent(ConsentStatus.REQUIRED, PrivacyOptionsRequirementStatus.REQUIRED, true);
        UnityHost.calls.clear();
        StandInConsentService.updateFailure = "network down";
        // When the update fails, no privacy status is sent and the result is the stored 1, even
        // though the person would now refuse.
        requestConsent(ConsentStatus.REQUIRED, PrivacyOptionsRequirementStatus.REQUIRED, false);
        assertCalls("iscool_set_consent_result(1)");

        StandInConsentService.updateFailure = null;
        StandInConsentService.formLoadFailure = "form unavailable";
        // When the form fails to load, the status is still sent, but the result is 0 even though
        // the person would agree.
        requestConsent(ConsentStatus.REQUIRED, PrivacyOptionsRequirementStatus.REQUIRED, true);
        assertCalls("iscool_set_privacy_options_status(1)", "iscool_set_consent_result(0)");
    }

    @Test
    public void showsTheFormForcedOrFromTheStoredState() {
        requestConsent(ConsentStatus.REQUIRED, PrivacyOptionsRequirementStatus.REQUIRED, false);
        UnityHost.calls.clear();
        StandInConsentService.updateFailure = "network down";
        // A forced form with a failing update still answers 0 while the person refuses.
        ConsentBridge.showConsentForm(true);
        UnityHost.idle();
        assertCalls("iscool_set_consent_result(0)");

        StandInConsentService.personAgrees = true;
        // Without a refresh, the form works from the stored state, so agreeing now gives 1 even
        // while the update keeps failing.
        ConsentBridge.showConsentForm(false);
        UnityHost.idle();
        assertCalls("iscool_set_consent_result(1)");

        StandInConsentService.updateFailure = null;
        StandInConsentService.consentStatus = ConsentStatus.NOT_REQUIRED;
        StandInConsentService.personAgrees = false;
        // A refresh that reports NOT_REQUIRED gives 1 without the person agreeing.
        ConsentBridge.showConsentForm(true);
        UnityHost.idle();
        assertCalls("iscool_set_consent_result(1)");
    }

    @Test
    public void logsAPrivacyOptionsFormError() {
        // With privacy options NOT_REQUIRED, the privacy form sends no callback and its error is
        // logged under the iscool tag.
        requestConsent(ConsentStatus.OBTAINED, PrivacyOptionsRequirementStatus.NOT_REQUIRED, true);
        UnityHost.calls.clear();
        ConsentBridge.showPrivacyOptionsForm();
        UnityHost.idle();
        assertCalls();
        assertEquals("Privacy options form error: privacy options form is not required",
            ShadowLog.getLogsForTag("iscool").get(0).msg);
    }
}
