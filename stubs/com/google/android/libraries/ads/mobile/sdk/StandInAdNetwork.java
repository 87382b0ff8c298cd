/*
 * Stand-in for the ad network behind the Google Mobile Ads SDK: what it serves and what the viewer
 * does, set by the example or a test. The stand-in SDK classes read these settings; nothing is
 * served until they are set.
 */
package com.google.android.libraries.ads.mobile.sdk;

import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdSourceResponseInfo;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentCallback;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

public final class StandInAdNetwork {
    public static boolean fill;
    public static long valueMicros;
    public static String currencyCode;
    public static AdValue.PrecisionType precision = AdValue.PrecisionType.UNKNOWN;
    public static String adSourceName;
    public static String rewardType;
    public static int rewardAmount;
    public static boolean viewerClicks;
    public static boolean showRefused;

    private StandInAdNetwork() {}

    /** Why a load fails, or null when the network fills it. */
    public static String loadRefusal(AdRequest request) {
        if (request.getAdUnitId() == null || request.getAdUnitId().isEmpty()) {
            return "ad unit id is empty";
        }
        if (!MobileAds.isInitialized()) {
            return "the ads SDK is not initialized";
        }
        return fill ? null : "no fill for " + request.getAdUnitId();
    }

    /** The response info of a filled load: the ad source that served it. */
    public static ResponseInfo servedResponseInfo() {
        return new ResponseInfo(new AdSourceResponseInfo(adSourceName));
    }

    public static AdValue servedValue() {
        return new AdValue(valueMicros, precision, currencyCode);
    }

    /** Plays a fullscreen ad: shown, paid, clicked, rewarded, dismissed, or refused. */
    public static void play(FullScreenContentCallback callback, Runnable reward) {
        if (showRefused) {
            callback.onAdFailedToShowFullScreenContent(
                new FullScreenContentError("the ad network refused the show"));
            return;
        }
        callback.onAdShowedFullScreenContent();
        callback.onAdPaid(servedValue());
        if (viewerClicks) {
            callback.onAdClicked();
        }
        if (reward != null) {
            reward.run();
        }
        callback.onAdDismissedFullScreenContent();
    }
}
