/*
 * Stand-in for the Google Mobile Ads SDK's interstitial ad: loads and plays through the settings of
 * StandInAdNetwork.
 */
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.StandInAdNetwork;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

public final class InterstitialAd {
    private final ResponseInfo responseInfo;
    private InterstitialAdEventCallback eventCallback;

    private InterstitialAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    /**
     * The load finishes before this returns, unlike the SDK's asynchronous load.
     */
    public static void load(AdRequest request, AdLoadCallback<InterstitialAd> callback) {
        String refusal = StandInAdNetwork.loadRefusal(request);
        if (refusal != null) {
            callback.onAdFailedToLoad(new LoadAdError(refusal));
            return;
        }
        callback.onAdLoaded(new InterstitialAd(StandInAdNetwork.servedResponseInfo()));
    }

    public void setAdEventCallback(InterstitialAdEventCallback callback) {
        eventCallback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The activity is ignored and nothing appears on screen; all events fire before this returns.
     */
    public void show(Activity activity) {
        StandInAdNetwork.play(eventCallback, null);
    }
}
