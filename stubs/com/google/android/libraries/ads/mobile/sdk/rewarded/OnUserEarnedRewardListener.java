/*
 * Stand-in for the Google Mobile Ads SDK's reward listener.
 */
package com.google.android.libraries.ads.mobile.sdk.rewarded;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
