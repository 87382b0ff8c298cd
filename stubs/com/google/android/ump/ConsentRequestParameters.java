/*
 * Stand-in for UMP's consent request parameters (defaults only).
 */
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
