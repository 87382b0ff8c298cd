/*
 * Stand-in for the Google Mobile Ads SDK's banner size.
 */
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;

public final class AdSize {
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** A banner 50 dp high at 320 dp wide, its height growing with the width up to 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(Math.max(50, Math.min(90, widthDp * 50 / 320)));
    }

    public int getHeight() {
        return height;
    }
}
