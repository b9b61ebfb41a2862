package com.velsavio.madsandroidsdk.base.adapters.amazon

import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse

internal interface IAppLovinAmazonBanner : IAmazonBanner {
    /**
     * The result arrives through listener, and both of its arguments are nullable.
     */
    fun loadAd(context: Context, width: Int, height: Int, listener: (error: AdError?, loadedAdAmazonDTBAdResponse: DTBAdResponse?) -> Unit)
}
