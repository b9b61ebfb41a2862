/*
 * Enum constants are single instances, so firstECPMTracked is shared by every ad of its format.
 */
package com.velsavio.madsandroidsdk.base

/**
 * The ad formats the SDK loads and shows.
 */
enum class AdFormat {
    Banner,
    Interstitial,
    RewardedVideo,
    MREC;

    /** Set once the first positive eCPM of this format in this session has been stored. */
    var firstECPMTracked = false
}
