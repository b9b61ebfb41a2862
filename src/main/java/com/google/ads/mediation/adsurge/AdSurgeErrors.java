/*
 * Builds the AdError values the adapters pass to mediation callbacks. SDK errors keep their own
 * code and message under the com.adsurge.adn domain, while the adapter's own errors use fixed
 * codes under its package domain.
 */
package com.google.ads.mediation.adsurge;

import com.adsurge.adn.ads.AdSurgeAdError;
import com.google.android.gms.ads.AdError;

public abstract class AdSurgeErrors {
    public static AdError toAdError(AdSurgeAdError adSurgeAdError) {
        return new AdError(adSurgeAdError.getErrorCode(), adSurgeAdError.getErrorMsg(),
                "com.adsurge.adn");
    }

    public static AdError noAdsError() {
        return new AdError(102, "No ads to show", "com.google.ads.mediation.adsurge");
    }

    public static AdError emptyAdUnitIdError() {
        return new AdError(101, "Ad unit id is empty", "com.google.ads.mediation.adsurge");
    }
}
