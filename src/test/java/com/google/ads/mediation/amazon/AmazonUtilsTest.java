/*
 * Checks three parts of AmazonUtils: validating price points and bid info, mapping banner slot
 * sizes to ApsAdFormat values, and reading the app id, slot id and ad format from mediation
 * configurations. Small helpers build MediationConfiguration objects from key/value pairs and wrap
 * them in RtbSignalData, so each test states only the server parameters it needs. Validation
 * results pass through String.valueOf, which turns a valid (null) result into "null" and an
 * AdError into its toString form, so one string check fits every outcome.
 */
package com.google.ads.mediation.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.amazon.aps.ads.model.ApsAdFormat;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.rtb.RtbSignalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonUtilsTest {

    /**
     * keysAndValues must hold an even number of strings, alternating key then value; each pair
     * becomes a string server parameter.
     */
    private static MediationConfiguration configuration(AdFormat format, String... keysAndValues) {
        Bundle serverParameters = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            serverParameters.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new MediationConfiguration(format, serverParameters);
    }

    /**
     * Builds one banner configuration that carries the slot size as strings, the same way the
     * server parameters hold it.
     */
    private static RtbSignalData slot(String width, String height) {
        return new RtbSignalData(Arrays.asList(
            configuration(AdFormat.BANNER, "slot_width", width, "slot_height", height)));
    }

    private static String error(String serverPricePoint, String amazonPricePoint, String bidInfo) {
        return String.valueOf(AmazonUtils.validateAmazonAdFetchParams(serverPricePoint, amazonPricePoint, bidInfo));
    }

    @Test
    public void validatesThePricePointsInOrder() {
        assertNull(AmazonUtils.validateAmazonAdFetchParams("pp_1", "pp_1", "bid"));
        // An empty server price point fails with code 101 before the null Amazon values are looked
        // at.
        assertTrue(error("", null, null).startsWith("AdError{code=101, message='Missing or invalid encoded price point configured"));
        // Code 102 covers an empty Amazon price point here and, on the next line, missing bid
        // info.
        assertTrue(error("pp_1", "", "bid").startsWith("AdError{code=102, message='Missing or invalid encoded price point or bid info"));
        assertTrue(error("pp_1", "pp_1", null).startsWith("AdError{code=102,"));
        // When both price points are present but differ, code 103 names the winning one first and
        // the configured one second.
        assertEquals("AdError{code=103, message='Encoded price point of the winning bid: pp_2 doesn't match the one: "
            + "pp_1 configured for this ad source instance in the AdMob or Ad Manager UI.', "
            + "domain='com.google.ads.mediation.amazon'}", error("pp_1", "pp_2", "bid"));
        // Four log entries are expected under the adapter's simple class name, matching the four
        // failing calls above.
        assertEquals(4, ShadowLog.getLogsForTag("AmazonBidLoadingAdapter").size());
    }

    @Test
    public void mapsTheBannerSlotSizes() {
        // The sizes 320x50, 300x250 and 728x90 map to BANNER, MREC and LEADERBOARD, and any other
        // size, such as 100x100, gives null.
        assertEquals(ApsAdFormat.BANNER, AmazonUtils.getAmazonBannerAdFormat(slot("320", "50")));
        assertEquals(ApsAdFormat.MREC, AmazonUtils.getAmazonBannerAdFormat(slot("300", "250")));
        assertEquals(ApsAdFormat.LEADERBOARD, AmazonUtils.getAmazonBannerAdFormat(slot("728", "90")));
        assertNull(AmazonUtils.getAmazonBannerAdFormat(slot("100", "100")));
        // The width "wide" is not a number, so that configuration is passed over and the next
        // configuration's 300x250 decides the format.
        assertEquals(ApsAdFormat.MREC, AmazonUtils.getAmazonBannerAdFormat(new RtbSignalData(Arrays.asList(
            configuration(AdFormat.BANNER, "slot_width", "wide", "slot_height", "50"),
            configuration(AdFormat.BANNER, "slot_width", "300", "slot_height", "250")))));
    }

    @Test
    public void readsTheSlotSettingsFromTheConfigurations() {
        // The interstitial configuration comes first and has no slot_id, so getSlotId has to look
        // past it.
        List<MediationConfiguration> configurations = Arrays.asList(
            configuration(AdFormat.INTERSTITIAL, "app_id", "app-1"),
            configuration(AdFormat.BANNER, "app_id", "app-1", "slot_id", "slot-2"));
        RtbSignalData signalData = new RtbSignalData(configurations);
        assertEquals("app-1", AmazonUtils.getAppId(configurations));
        assertEquals("slot-2", AmazonUtils.getSlotId(signalData));
        // The format comes from the first configuration (INTERSTITIAL), not from the banner that
        // holds the slot id.
        assertEquals(AdFormat.INTERSTITIAL, AmazonUtils.getGmaAdFormat(signalData));
        // Empty input gives null instead of throwing.
        assertNull(AmazonUtils.getAppId(new ArrayList<>()));
        assertNull(AmazonUtils.getGmaAdFormat(new RtbSignalData(new ArrayList<>())));
    }
}
