/*
 * Computes the revenue floors used by a post-bid ad unit. Each handler belongs to one ad and keeps
 * a base floor, which the companion copies in from the best standard ad revenue of that format's
 * handler. On each load attempt, calculatePostBidRevenueFloor raises or lowers the base by a
 * configured percentage chosen by attempt number and writes the result to the ad's postBidFloor.
 */
package com.velsavio.madsandroidsdk.base.features

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.adHandler.InterstitialsAdHandler
import com.velsavio.madsandroidsdk.base.adHandler.RewardedVideosAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.ABaseAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

internal class BaseAdPostBidHandler(private val baseAd: ABaseMediationAd) {

    companion object {
        internal fun refreshPostBidAdUnitBaseRevenueFloor(baseAd: ABaseMediationAd) {
            // Runs only for standard ad units and updates the post-bid unit of their format; a
            // post-bid ad never feeds its own floor.
            if (baseAd.isPostBidAdUnit) return
            val adFormatHandler: ABaseAdHandler = when (baseAd.adFormat) {
                AdFormat.Interstitial -> InterstitialsAdHandler
                AdFormat.RewardedVideo -> RewardedVideosAdHandler
                AdFormat.Banner -> null
                AdFormat.MREC -> null
            } ?: return
            val postBidAdUnit = adFormatHandler.postBidAdUnit ?: return
            // The value still goes through the setter below, so it is dropped if the post-bid ad
            // is loading or the revenue is not positive.
            val revenueFloor = adFormatHandler.getBestAvailableStandardAdRevenue()
            postBidAdUnit.postBidHandler?.postBidBaseRevenueFloor = revenueFloor
        }

        private fun fetchPostBidPercentages(postBidHandler: BaseAdPostBidHandler): List<Double> {
            return Configs.getPriceFloorPercentages(postBidHandler.baseAd.adUnitId)
        }
    }

    /**
     * The percentages are fetched from Configs once, on first use, and kept for the life of this
     * handler.
     */
    private val postBidPercentagesLazy = lazy { fetchPostBidPercentages(this) }
    internal val postBidPercentages: List<Double>
        get() = postBidPercentagesLazy.value

    internal var currentPostBidPercentage: Double? = null

    internal var postBidBaseRevenueFloor = 0.0
        @Synchronized set(priceFloor) {
            // The floor is kept unchanged during a load, so an attempt's floor base cannot shift
            // while it is running, and a zero or negative revenue never replaces a valid floor.
            if (baseAd.isLoading || priceFloor <= 0) return
            MediationUtils.log(
                LogLevel.DEBUG,
                "${baseAd.adFormat} - Setting Post-Bid Revenue Base Floor - AdUnitId: ${baseAd.adUnitId} - From Revenue Floor: $field - To Revenue Floor: $priceFloor"
            )
            field = priceFloor
        }

    /**
     * Zero is the starting value, so this is false until the first positive revenue has been set.
     */
    internal val isPostBidValidFloor get() = postBidBaseRevenueFloor > 0
    val adUnitTypeName = "Post-Bid"

    internal fun calculatePostBidRevenueFloor(level: Int) {
        // The attempt number wraps around the list. With percentages [10, -20] and level 3, index
        // 3 % 2 = 1 picks -20. An empty list makes the modulo throw ArithmeticException.
        val percentage = postBidPercentages[level % postBidPercentages.size]
        // The floor is the base shifted by the percentage: base 2.0 with -20 gives 2.0 + (-0.2 ×
        // 2.0) = 1.6, and with 10 gives 2.2.
        val revenueFloor = postBidBaseRevenueFloor + (percentage / 100 * postBidBaseRevenueFloor)
        currentPostBidPercentage = percentage
        MediationUtils.log(
            LogLevel.DEBUG,
            "${baseAd.adFormat} - Loading - $adUnitTypeName - AdUnitId: ${baseAd.adUnitId} - Attempt: ${level + 1} - Base Revenue Floor: $postBidBaseRevenueFloor - Percentage: $percentage - New Post-Bid Floor: $revenueFloor"
        )
        baseAd.postBidFloor = revenueFloor
    }

}
