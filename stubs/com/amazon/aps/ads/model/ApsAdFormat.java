/*
 * Stand-in for the Amazon Publisher Services SDK's ad formats (an ad service, not rebuilt).
 */
package com.amazon.aps.ads.model;

public enum ApsAdFormat { BANNER, MREC, LEADERBOARD }
