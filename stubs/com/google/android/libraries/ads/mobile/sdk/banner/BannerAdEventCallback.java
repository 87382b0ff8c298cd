/*
 * Stand-in for the Google Mobile Ads SDK's banner events.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

import com.google.android.libraries.ads.mobile.sdk.common.AdValue;

public interface BannerAdEventCallback {
    void onAdImpression();

    void onAdClicked();

    void onAdPaid(AdValue adValue);
}
