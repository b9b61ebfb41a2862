package com.velsavio.madsandroidsdk.base.adapters.amazon

import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse

internal interface IAppLovinAmazonBaseAd : IAmazonBaseAd {
    /**
     * This uses the same callback shape as the banner loader, but without a size.
     */
    fun loadAd(context: Context, listener: (error: AdError?, loadedAdAmazonDTBAdResponse: DTBAdResponse?) -> Unit)
}
