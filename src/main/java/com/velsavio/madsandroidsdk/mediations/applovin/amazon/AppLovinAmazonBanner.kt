/*
 * Builds the Amazon banner bid request. The size is set by the sized loadAd overload just before
 * the shared load path reads it in createRequest.
 */
package com.velsavio.madsandroidsdk.mediations.applovin.amazon

import android.content.Context
import com.amazon.aps.ads.model.ApsAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAppLovinAmazonBanner

internal class AppLovinAmazonBanner(
    override val amazonAdUnitId: String
) : AbstractAmazonBaseAd(), IAppLovinAmazonBanner {

    /**
     * Both stay 0 until the sized loadAd runs; calling the base loadAd on its own keeps whatever
     * values were set last.
     */
    var width: Int = 0
    var height: Int = 0

    override fun createRequest(context: Context): DTBAdRequest {
        val adRequest = DTBAdRequest(context, DTBAdNetworkInfo(ApsAdNetwork.MAX))
        adRequest.setSizes(
            DTBAdSize(width, height, amazonAdUnitId)
        )

        return adRequest
    }

    override fun loadAd(context: Context, width: Int, height: Int, listener: (Boolean?, Any) -> Unit) {
        // The size only matters for the first request: once loadAd(ctx, 320, 50) has a result,
        // loadAd(ctx, 728, 90) receives the cached 320x50 result.
        this.width = width
        this.height = height
        super.loadAd(context, listener)
    }
}
