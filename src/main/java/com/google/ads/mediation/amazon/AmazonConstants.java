package com.google.ads.mediation.amazon;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;

/**
 * Constants and error helpers of the Amazon mediation adapter.
 */
public class AmazonConstants {

  /**
   * The error domain of the Amazon adapter's errors: its package name.
   */
  static final String ERROR_DOMAIN = "com.google.ads.mediation.amazon";

  /**
   * A private constructor to prevent instantiation of this class.
   */
  private AmazonConstants() {
    // Intentional empty constructor.
  }

  /**
   * Creates an {@link AdError} in the adapter's error domain with the given code and message.
   */
  @NonNull
  static AdError createAdapterError(int code, @NonNull String message) {
    return new AdError(code, message, ERROR_DOMAIN);
  }
}
