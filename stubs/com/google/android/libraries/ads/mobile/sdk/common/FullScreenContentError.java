/*
 * Stand-in for the Google Mobile Ads SDK's error when a fullscreen ad is not shown.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

public final class FullScreenContentError {
    private final String message;

    public FullScreenContentError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "FullScreenContentError: " + message;
    }
}
