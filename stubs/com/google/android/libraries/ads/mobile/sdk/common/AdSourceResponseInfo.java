/*
 * Stand-in for the Google Mobile Ads SDK's info on the ad source that served an ad.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

public final class AdSourceResponseInfo {
    private final String name;

    public AdSourceResponseInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
