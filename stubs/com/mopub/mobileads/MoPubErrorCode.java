// Stand-in for MoPub's MoPubErrorCode (an ad service): why a load failed.
package com.mopub.mobileads;

/**
 * Only two codes exist here; the real enum has many more.
 */
public enum MoPubErrorCode {
    SDK_NOT_INITIALIZED,
    MISSING_AD_UNIT_ID
}
