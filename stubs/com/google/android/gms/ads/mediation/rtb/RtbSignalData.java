/*
 * Stand-in for the Google Mobile Ads SDK's bidding signal request.
 */
package com.google.android.gms.ads.mediation.rtb;

import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.List;

public class RtbSignalData {
    private final List<MediationConfiguration> configurations;

    public RtbSignalData(List<MediationConfiguration> configurations) {
        this.configurations = configurations;
    }

    public List<MediationConfiguration> getConfigurations() {
        return configurations;
    }
}
