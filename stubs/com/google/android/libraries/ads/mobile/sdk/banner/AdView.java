/*
 * Stand-in for the Google Mobile Ads SDK's banner view: a real Android view that loads through the
 * settings of StandInAdNetwork and reports the loaded banner's impression once it is on screen.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.StandInAdNetwork;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

public class AdView extends FrameLayout {
    private BannerAd loadedAd;
    private boolean impressionReported;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The load finishes before this returns, unlike the SDK's network load, which completes later,
     * and the view never draws any ad content.
     */
    public void loadAd(BannerAdRequest request, AdLoadCallback<BannerAd> callback) {
        String refusal = StandInAdNetwork.loadRefusal(request);
        if (refusal != null) {
            callback.onAdFailedToLoad(new LoadAdError(refusal));
            return;
        }
        loadedAd = new BannerAd(StandInAdNetwork.servedResponseInfo());
        impressionReported = false;
        callback.onAdLoaded(loadedAd);
        reportImpressionIfShown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpressionIfShown();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        reportImpressionIfShown();
    }

    private void reportImpressionIfShown() {
        if (loadedAd != null && !impressionReported && isAttachedToWindow() && isShown()) {
            impressionReported = true;
            loadedAd.reportImpression();
        }
    }
}
