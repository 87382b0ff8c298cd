/*
 * Stand-in for the Google Mobile Ads SDK's entry point (an ad service, not rebuilt).
 */
package com.google.android.libraries.ads.mobile.sdk;

import android.content.Context;
import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.initialization.InitializationConfig;

public final class MobileAds {
    public interface InitializationListener {
        void onInitialized(String appId);
    }

    public interface AdInspectorListener {
        void onAdInspectorClosed(String error);
    }

    private static volatile boolean sInitialized;

    private MobileAds() {}

    public static void initialize(Context context, InitializationConfig config, InitializationListener listener) {
        if (config.getAppId() == null || config.getAppId().isEmpty()) {
            throw new IllegalArgumentException("the app id is empty");
        }
        sInitialized = true;
        listener.onInitialized(config.getAppId());
    }

    static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Opens no inspector, unlike the SDK: it only logs and tells the listener at once that the
     * inspector closed without error.
     */
    public static void openAdInspector(AdInspectorListener listener) {
        Log.i("MobileAds", "Ad inspector opened");
        listener.onAdInspectorClosed(null);
    }
}
