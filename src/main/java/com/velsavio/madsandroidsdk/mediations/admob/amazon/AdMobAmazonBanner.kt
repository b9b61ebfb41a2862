/*
 * Builds the Amazon banner extras for an AdMob request. setAdMobRequest(request, width, height)
 * stores the size first and then delegates to the base class, whose call to createRequestBundle
 * reads those stored values back.
 */
package com.velsavio.madsandroidsdk.mediations.admob.amazon

import android.os.Bundle

import com.amazon.device.ads.DTBAdUtil
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBanner

class AdMobAmazonBanner(override val amazonAdUnitId: String) :
    AdMobAmazonBaseAd(),
    IAdMobAmazonBanner {

    private var requestWidth: Int = 0
    private var requestHeight: Int = 0

    override fun setAdMobRequest(request: Any, width: Int, height: Int): Any {
        requestWidth = width
        requestHeight = height
        return super.setAdMobRequest(request)
    }

    override fun createRequestBundle(): Bundle {
        return DTBAdUtil.createAdMobBannerRequestBundle(
            amazonAdUnitId,
            requestWidth,
            requestHeight
        )
    }
}
