/*
 * Stand-in for the Google Mobile Ads SDK's rewarded ad: loads and plays through the settings of
 * StandInAdNetwork, giving its reward before the dismissal.
 */
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.StandInAdNetwork;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

public final class RewardedAd {
    private final ResponseInfo responseInfo;
    private RewardedAdEventCallback eventCallback;

    private RewardedAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    /**
     * The load finishes before this returns, unlike the SDK's asynchronous load.
     */
    public static void load(AdRequest request, AdLoadCallback<RewardedAd> callback) {
        String refusal = StandInAdNetwork.loadRefusal(request);
        if (refusal != null) {
            callback.onAdFailedToLoad(new LoadAdError(refusal));
            return;
        }
        callback.onAdLoaded(new RewardedAd(StandInAdNetwork.servedResponseInfo()));
    }

    public void setAdEventCallback(RewardedAdEventCallback callback) {
        eventCallback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * The activity is ignored and nothing appears on screen; every event and the reward, built
     * from StandInAdNetwork's type and amount, fire before this returns.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        RewardItem reward = new RewardItem(StandInAdNetwork.rewardType, StandInAdNetwork.rewardAmount);
        StandInAdNetwork.play(eventCallback, () -> rewardListener.onUserEarnedReward(reward));
    }
}
