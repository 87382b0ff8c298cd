/*
 * Stand-in for the Google Mobile Ads SDK's loaded banner.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

import com.google.android.libraries.ads.mobile.sdk.StandInAdNetwork;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

public final class BannerAd {
    private final ResponseInfo responseInfo;
    private BannerAdEventCallback eventCallback;

    BannerAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public void setAdEventCallback(BannerAdEventCallback callback) {
        eventCallback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * No code in this stub ever calls onAdClicked, which the real SDK sends on a tap.
     */
    void reportImpression() {
        if (eventCallback != null) {
            eventCallback.onAdImpression();
            eventCallback.onAdPaid(StandInAdNetwork.servedValue());
        }
    }
}
