/*
 * Stand-in for the events that the Google Mobile Ads SDK's fullscreen ads report.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

public interface FullScreenContentCallback {
    void onAdShowedFullScreenContent();

    void onAdFailedToShowFullScreenContent(FullScreenContentError error);

    void onAdDismissedFullScreenContent();

    void onAdPaid(AdValue adValue);

    void onAdClicked();
}
