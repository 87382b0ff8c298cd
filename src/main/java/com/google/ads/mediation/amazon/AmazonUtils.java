package com.google.ads.mediation.amazon;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.aps.ads.model.ApsAdFormat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.rtb.RtbSignalData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AmazonUtils {

  /**
   * The key used to get the App ID from the server parameters.
   */
  static final String KEY_APP_ID = "app_id";

  /**
   * The key used to get the slot ID from the server parameters.
   */
  static final String KEY_SLOT_ID = "slot_id";

  /**
   * The key used to get the slot width from the server parameters.
   */
  static final String KEY_SLOT_WIDTH = "slot_width";

  /**
   * The key used to get the slot height from the server parameters.
   */
  static final String KEY_SLOT_HEIGHT = "slot_height";

  /**
   * Error message for a missing or invalid encoded price point in the server parameters.
   */
  static final String ERROR_MESSAGE_SERVER_PRICE_POINT_MISSING =
      "Missing or invalid encoded price point configured for this ad source instance in the AdMob"
          + " or Ad Manager UI.";

  /**
   * The extras bundle provided by the AmazonCustomEventAdapter.getAmazonExtrasBundle() needs to be
   * passed to the custom event adapter via the ad request built for this slot request.
   */
  static final String ERROR_MESSAGE_EXTRAS_PRICE_POINT_OR_BID_INFO_MISSING =
      "Missing or invalid encoded price point or bid info in extras. If the Amazon Publisher "
          + "Services SDK returns a success callback from the bid request, use "
          + "AmazonCustomEventAdapter.getAmazonExtrasBundle() to build an extras bundle, and pass "
          + "it to the custom event in the ad request through "
          + "addNetworkExtrasBundle(AmazonCustomEventAdapter.class, bundle).";

  /**
   * Error message format indicating that the encoded price point from the winning bid did not
   * match the price point configured in the AdMob or Ad Manager UI.
   */
  static final String ERROR_MESSAGE_FORMAT_PRICE_POINTS_MISMATCH =
      "Encoded price point of the winning bid: %s doesn't match the one: %s configured for this ad "
          + "source instance in the AdMob or Ad Manager UI.";

  /**
   * A private constructor to prevent instantiation of this class.
   */
  private AmazonUtils() {
    // Intentional empty constructor.
  }

  /**
   * Gets the Amazon banner ad format for the slot sizes specified in the AdMob/GAM configuration.
   */
  @Nullable
  static ApsAdFormat getAmazonBannerAdFormat(@NonNull final RtbSignalData rtbSignalData) {
    // Configurations are scanned in order and the first one whose size maps to an Amazon format
    // wins; an unsupported or unparsable size only logs a warning and moves on to the next
    // configuration.
    for (MediationConfiguration mediationConfiguration : rtbSignalData.getConfigurations()) {
      Bundle serverParameters = mediationConfiguration.getServerParameters();
      if (serverParameters.containsKey(KEY_SLOT_WIDTH)
          && serverParameters.containsKey(KEY_SLOT_HEIGHT)) {
        try {
          // Integer.parseInt throws NumberFormatException for null or non-numeric text, which the
          // catch below handles like an unsupported size.
          int slotWidth = Integer.parseInt(serverParameters.getString(KEY_SLOT_WIDTH));
          int slotHeight = Integer.parseInt(serverParameters.getString(KEY_SLOT_HEIGHT));
          if (slotWidth == 320 && slotHeight == 50) {
            return ApsAdFormat.BANNER;
          }

          if (slotWidth == 300 && slotHeight == 250) {
            return ApsAdFormat.MREC;
          }

          if (slotWidth == 728 && slotHeight == 90) {
            return ApsAdFormat.LEADERBOARD;
          }

          String logMessage =
              "The Amazon banner ad slot size specified on Admob/GAM UI is invalid. Please fix.";
          Log.w(AmazonBidLoadingAdapter.TAG, logMessage);
        } catch (NumberFormatException exception) {
          String logMessage =
              "The Amazon banner ad slot size specified on Admob/GAM UI is invalid. Please fix.";
          Log.w(AmazonBidLoadingAdapter.TAG, logMessage);
        }

      }
    }
    // Reached for an empty list, missing size keys, or no configuration sized 320x50, 300x250 or
    // 728x90.
    return null;
  }

  /**
   * Gets the Amazon app ID for the given list of Mediation configurations.
   */
  @Nullable
  static String getAppId(@NonNull List<MediationConfiguration> mediationConfigurationList) {
    Set<String> appIds = new HashSet<>();

    for (MediationConfiguration configuration : mediationConfigurationList) {
      Bundle serverParameters = configuration.getServerParameters();
      if (serverParameters.containsKey(KEY_APP_ID)) {
        // A key present with a null value adds null to the set, so null can be returned even when
        // the key exists.
        appIds.add(serverParameters.getString(KEY_APP_ID));
      }
    }
    if (appIds.isEmpty()) {
      return null;
    }

    // HashSet iteration order is unspecified, so when the configurations carry different app IDs,
    // which one is returned is not defined; equal IDs collapse into one entry and do not trigger
    // the warning.
    String appID = appIds.iterator().next();
    if (appIds.size() > 1) {
      String logMessage = "Found more than one app ID in your Admob/GAM configuration. "
          + "Using " + appID;
      Log.w(AmazonBidLoadingAdapter.TAG, logMessage);
    }
    return appID;
  }

  /**
   * Gets the {@link AdFormat} of the first mediation configuration.
   */
  @Nullable
  static AdFormat getGmaAdFormat(@NonNull final RtbSignalData rtbSignalData) {
    // Only the first configuration is consulted; an empty list yields null.
    for (MediationConfiguration mediationConfiguration: rtbSignalData.getConfigurations()) {
      return mediationConfiguration.getFormat();
    }
    return null;
  }

  /**
   * Gets the slot ID specified in the AdMob/GAM UI as the Amazon slot ID.
   */
  @Nullable
  static String getSlotId(@NonNull final RtbSignalData rtbSignalData) {
    for (MediationConfiguration mediationConfiguration: rtbSignalData.getConfigurations()) {
      Bundle serverParameters = mediationConfiguration.getServerParameters();
      // The first configuration holding the key wins, even if its value is null.
      if (serverParameters.containsKey(KEY_SLOT_ID)) {
        return serverParameters.getString(KEY_SLOT_ID);
      }
    }
    return null;
  }

  /**
   * Validates the Amazon encoded price points from the server parameters and the extras bundle.
   * Returns an error if they are missing or don't match, otherwise null.
   */
  @Nullable
  public static AdError validateAmazonAdFetchParams(String serverPricePoint, String amazonPricePoint, String bidInfo) {
    // Checked first, so a missing UI price point is reported as 101 even when the extras are also
    // missing.
    if (TextUtils.isEmpty(serverPricePoint)) {
      AdError error = AmazonConstants.createAdapterError(101,
              ERROR_MESSAGE_SERVER_PRICE_POINT_MISSING);
      Log.e(AmazonBidLoadingAdapter.TAG, error.toString());
      return error;
    }

    if (TextUtils.isEmpty(amazonPricePoint) || TextUtils.isEmpty(bidInfo)) {
      AdError error = AmazonConstants.createAdapterError(102,
              ERROR_MESSAGE_EXTRAS_PRICE_POINT_OR_BID_INFO_MISSING);
      Log.w(AmazonBidLoadingAdapter.TAG, error.toString());
      return error;
    }

    // Exact, case-sensitive comparison, so differences in case or whitespace count as a mismatch.
    if (!serverPricePoint.equals(amazonPricePoint)) {
      // The format takes the winning bid's price point before the configured one.
      AdError error = AmazonConstants.createAdapterError(103,
              String.format(ERROR_MESSAGE_FORMAT_PRICE_POINTS_MISMATCH, amazonPricePoint,
                      serverPricePoint));
      Log.d(AmazonBidLoadingAdapter.TAG, error.toString());
      return error;
    }


    // Null means both price points and the bid info are present and the price points match.
    return null;
  }
}
