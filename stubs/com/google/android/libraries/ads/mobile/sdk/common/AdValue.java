/*
 * Stand-in for the Google Mobile Ads SDK's paid value of an ad.
 */
package com.google.android.libraries.ads.mobile.sdk.common;

public final class AdValue {
    public enum PrecisionType { UNKNOWN, ESTIMATED, PUBLISHER_PROVIDED, PRECISE }

    private final long valueMicros;
    private final PrecisionType precisionType;
    private final String currencyCode;

    public AdValue(long valueMicros, PrecisionType precisionType, String currencyCode) {
        this.valueMicros = valueMicros;
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public PrecisionType getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
