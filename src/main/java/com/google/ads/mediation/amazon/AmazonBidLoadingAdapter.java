package com.google.ads.mediation.amazon;

/**
 * The Amazon bid loading adapter; it holds the log tag that the Amazon mediation classes use.
 */
public class AmazonBidLoadingAdapter {

  /**
   * The tag under which the Amazon mediation classes log.
   */
  static final String TAG = AmazonBidLoadingAdapter.class.getSimpleName();
}
