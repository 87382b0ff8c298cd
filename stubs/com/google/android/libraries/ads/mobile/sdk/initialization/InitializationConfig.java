/*
 * Stand-in for the Google Mobile Ads SDK's initialization settings.
 */
package com.google.android.libraries.ads.mobile.sdk.initialization;

public final class InitializationConfig {
    private final String appId;

    private InitializationConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public static final class Builder {
        private final String appId;

        public Builder(String appId) {
            this.appId = appId;
        }

        public InitializationConfig build() {
            return new InitializationConfig(appId);
        }
    }
}
