/*
 * Stand-in for the Google Mobile Ads SDK's response info of a loaded ad.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

public final class ResponseInfo {
    private final AdSourceResponseInfo loadedAdSourceResponseInfo;

    public ResponseInfo(AdSourceResponseInfo loadedAdSourceResponseInfo) {
        this.loadedAdSourceResponseInfo = loadedAdSourceResponseInfo;
    }

    public AdSourceResponseInfo getLoadedAdSourceResponseInfo() {
        return loadedAdSourceResponseInfo;
    }
}
