/*
 * Builds the Amazon rewarded-video bid request for MAX and reports RewardedVideo as its format in
 * the shared load logs.
 */
package com.velsavio.madsandroidsdk.mediations.applovin.amazon

import android.content.Context
import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.velsavio.madsandroidsdk.base.AdFormat

internal class AppLovinAmazonRewardedVideo(override val amazonAdUnitId: String) : AbstractAmazonBaseAd() {

    override val adFormat: AdFormat
        get() = AdFormat.RewardedVideo

    override fun createRequest(context: Context): DTBAdRequest {
        val adRequest = DTBAdRequest(context, DTBAdNetworkInfo(ApsAdNetwork.MAX))
        // The request always asks for a 320 by 480 video slot, the same size the interstitial
        // request uses.
        adRequest.setSizes(
            DTBAdSize.DTBVideo(320, 480, amazonAdUnitId)
        )

        return adRequest
    }
}
