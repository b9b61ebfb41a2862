/*
 * Decides whether a failed load may be retried and, if so, starts the retry. Ads with a post-bid
 * handler retry once per remaining configured percentage, while other ads retry up to the
 * configured standard limit, with retryCounter on the load parameters counting attempts.
 */
package com.velsavio.madsandroidsdk.base.features

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters

internal class BaseAdRetryHandler(private val baseAd: ABaseMediationAd) {

    internal fun canRetryToLoad(loadParameters: AAdLoadParameters): Boolean {
        baseAd.postBidHandler?.let { postBidHandler ->
            if (postBidHandler.postBidBaseRevenueFloor <= 0) return false
            // With three percentages, retries are allowed at counters 0 and 1, giving three
            // attempts that use each percentage once.
            return loadParameters.retryCounter < (postBidHandler.postBidPercentages.size - 1)
        }
        return loadParameters.retryCounter < Configs.getStandardAdUnitRetryLimit(baseAd.adUnitId)
    }

    @Synchronized
    internal fun loadAdRetry(loadParameters: AAdLoadParameters) {
        if (!canRetryToLoad(loadParameters)) {
            loadParameters.isRetrying = false
            return
        }
        // Post-bid retries are marked high priority, so in the load queue they go ahead of loads
        // already waiting.
        loadParameters.highPriority = baseAd.isPostBidAdUnit
        loadParameters.retryCounter++
        loadParameters.isRetrying = true
        baseAd.loadAd(loadParameters)
    }

}
