package com.ralnevan.android.ads;

/**
 * The version of the ads tracking library.
 */
public interface AdsVersion {
    String ADS_VERSION = "1.0";
}
