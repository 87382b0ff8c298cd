/*
 * The example: plays the Unity game's part (see UnityHost) and calls the bridges as the game
 * would, job by job (../shared/JOBS.md), printing each native callback and result. It asserts
 * nothing. Run it with: mvn test -Dtest=UnityHostExample
 */
package com.solvaro.core.services;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.mediation.amazon.AmazonUtils;
import com.google.android.libraries.ads.mobile.sdk.StandInAdNetwork;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.StandInConsentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs every job in one method, sharing one activity, so that state carries over from job to job:
 * ads loaded in job 3 are shown in job 4, and the banner hidden in job 6 returns in the next job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { UnityHost.ShadowAdBridge.class, UnityHost.ShadowConsentBridge.class },
        instrumentedPackages = "com.solvaro.core.services")
public class UnityHostExample {

    // A blank line and a header group each job's native calls and logs under it.
    private static void job(String name) {
        System.out.println();
        System.out.println("== " + name);
    }

    // Reports the first AdView among the decor view's direct children (top or bottom, and whether
    // it is horizontally centred), or says it is detached when there is none.
    private static void printBanner(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof AdView) {
                int gravity = ((FrameLayout.LayoutParams) decor.getChildAt(i).getLayoutParams()).gravity;
                // The masks split the combined gravity; for example, BOTTOM | CENTER_HORIZONTAL
                // prints "bottom" and "centred: true".
                System.out.println("  banner view in " + decor.getClass().getSimpleName() + " at the "
                    + ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? "top" : "bottom")
                    + ", centred: " + ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL));
                return;
            }
        }
        System.out.println("  banner view detached");
    }

    /** Waits for Firebase's worker threads until Crashlytics has logged a message count times. */
    private static void awaitLog(String message, int count) throws InterruptedException {
        // Runs up to 200 rounds of 50 ms (about 10 seconds), counting Crashlytics log lines that
        // contain the message, and returns without error after that.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .filter(log -> log.msg.contains(message)).count() < count; i++) {
            Thread.sleep(50);
            UnityHost.idle();
        }
    }

    @Test
    public void runEveryJob() throws Exception {
        // Log output goes to stdout, and the Firebase tags are set to verbose so that awaitLog has
        // the Crashlytics messages to count.
        ShadowLog.stream = System.out;
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        ShadowLog.setLoggable("FA-SVC", Log.VERBOSE);
        ShadowLog.setLoggable("FirebaseCrashlytics", Log.VERBOSE);
        Activity activity = UnityHost.start();
        // A fixed Android ID lets job 1 print a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        job("1 device and config reads");
        System.out.println("  getAndroidId: " + AdBridge.getAndroidId());
        System.out.println("  getAppVersion: " + AdBridge.getAppVersion());
        System.out.println("  hasMetaKey(APPLICATION_ID): " + AdBridge.hasMetaKey("com.google.android.gms.ads.APPLICATION_ID"));
        System.out.println("  hasMetaKey(missing.KEY): " + AdBridge.hasMetaKey("missing.KEY"));
        System.out.println("  readMetaInt(AD_TEST_MODE): " + AdBridge.readMetaInt("com.solvaro.core.services.AD_TEST_MODE"));
        System.out.println("  readMetaString(BANNER_AD_UNIT): " + AdBridge.readMetaString("com.solvaro.core.services.BANNER_AD_UNIT"));
        System.out.println("  readMetaString(missing.KEY): \"" + AdBridge.readMetaString("missing.KEY") + "\"");

        job("4 show a fullscreen ad before any load");
        // Shows the failure callback for a show that has nothing loaded.
        AdBridge.showAd((byte) 0, "level_end", (byte) 0);
        UnityHost.idle();

        job("2 start the ads SDK");
        AdBridge.initializeSdk(true);
        // The prefix matches both the ready and the failed callback, so the wait ends on either
        // outcome.
        UnityHost.await("iscool_on_ads_sdk_");

        // What the ad network serves and what the viewer does.
        StandInAdNetwork.fill = true;
        StandInAdNetwork.valueMicros = 1_250_000;
        StandInAdNetwork.currencyCode = "EUR";
        StandInAdNetwork.precision = AdValue.PrecisionType.PRECISE;
        StandInAdNetwork.adSourceName = "AdMob Network";
        StandInAdNetwork.rewardType = "coins";
        StandInAdNetwork.rewardAmount = 50;
        StandInAdNetwork.viewerClicks = true;

        job("3 load an ad: interstitial, rewarded, banner");
        // Formats 0, 1 and 2 load interstitial, rewarded and banner, and the looper is drained
        // after each load so the callbacks print in order.
        for (byte format = 0; format <= 2; format++) {
            AdBridge.loadAd(format);
            UnityHost.idle();
        }

        job("4 show the interstitial (the viewer clicks)");
        AdBridge.showAd((byte) 0, "level_end", (byte) 0);
        UnityHost.idle();

        job("4 show the rewarded ad");
        // Clicks are turned off so the rewarded show prints no clicked callback.
        StandInAdNetwork.viewerClicks = false;
        AdBridge.showAd((byte) 1, "double_coins", (byte) 0);
        UnityHost.idle();

        job("5 show the banner at the top");
        // The last argument, 0, places the banner at the top.
        AdBridge.showAd((byte) 2, "main_menu", (byte) 0);
        UnityHost.idle();
        printBanner(activity);

        job("6 hide the banner");
        AdBridge.hideBanner();
        UnityHost.idle();
        printBanner(activity);

        job("5 show the banner again, at the bottom, without a new load");
        // The argument 1 reattaches the banner loaded in job 3, now at the bottom.
        AdBridge.showAd((byte) 2, "main_menu", (byte) 1);
        UnityHost.idle();
        printBanner(activity);

        job("7 open the ad inspector");
        AdBridge.showMediationDebugger();
        UnityHost.idle();

        // What the consent service answers for this user and what the person chooses.
        StandInConsentService.consentStatus = ConsentInformation.ConsentStatus.REQUIRED;
        StandInConsentService.privacyOptionsRequirement = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        StandInConsentService.personAgrees = true;

        job("8 ask for consent (required; the person agrees)");
        ConsentBridge.requestConsent();
        UnityHost.idle();

        job("9 show the consent form, refreshed first");
        ConsentBridge.showConsentForm(true);
        UnityHost.idle();

        job("9 show the consent form from the stored state");
        ConsentBridge.showConsentForm(false);
        UnityHost.idle();

        job("10 privacy options form");
        ConsentBridge.showPrivacyOptionsForm();
        UnityHost.idle();
        // Reads the status straight from the UMP SDK so it can be set against the callbacks
        // printed above.
        System.out.println("  consent status now: " + com.google.android.ump.UserMessagingPlatform
            .getConsentInformation(activity).getConsentStatus());

        job("11 start Firebase");
        System.out.println("  initialize: " + FirebaseBridge.initialize());

        job("12 analytics events");
        FirebaseBridge.logAdImpression("admob", "AdMob Network", "ca-app-pub-0000000000000000/1000000000",
            "interstitial", 1.25, "EUR");
        FirebaseBridge.logEvent("level_complete", "{\"level\":5,\"mode\":\"hard\"}");
        FirebaseBridge.logIapRevenue("gem_pack", "EUR", 4.99, "GPA.1234", 2);
        // Waits for three Crashlytics lines containing _o=app, one for each of the three events
        // above.
        awaitLog("_o=app", 3);

        job("13 report a non-fatal error");
        FirebaseBridge.recordError("save file unreadable");
        // Waits until Crashlytics reports the non-fatal written to persistence, so its logs print
        // before the Amazon job.
        awaitLog("log non-fatal event to persistence", 1);

        job("14 check Amazon bid parameters");
        // The matching pair prints null, and the mismatch prints the code 103 AdError.
        System.out.println("  matching: " + AmazonUtils.validateAmazonAdFetchParams("pp_1", "pp_1", "bid_info"));
        System.out.println("  mismatched: " + AmazonUtils.validateAmazonAdFetchParams("pp_1", "pp_2", "bid_info"));
    }
}
