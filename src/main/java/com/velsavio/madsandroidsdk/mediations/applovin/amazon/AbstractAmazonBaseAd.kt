/*
 * Shared base for Amazon bid requests made for MAX. Each subclass builds its own DTBAdRequest.
 * loadAd either replays the cached result of an earlier load or issues that request with an
 * AmazonLoadCallback that fills the cache.
 */
package com.velsavio.madsandroidsdk.mediations.applovin.amazon

import android.content.Context
import com.amazon.device.ads.DTBAdRequest
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAppLovinAmazonBaseAd
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

internal sealed class AbstractAmazonBaseAd : IAppLovinAmazonBaseAd {

    // Amazon response or error of the last load, handed out again on later loads
    var loadedResponse: Any? = null

    protected abstract fun createRequest(context: Context): DTBAdRequest

    @Synchronized
    override fun loadAd(context: Context, listener: (Boolean?, Any) -> Unit) {
        // The cache is filled by AmazonLoadCallback. A cached error is replayed just like a
        // success: with a null flag and without sending a new request.
        val response = loadedResponse
        if (response != null) {
            listener(null, response)
            return
        }

        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Loading Amazon Extras - Amazon AdUnit: $amazonAdUnitId")

        createRequest(context).loadAd(AmazonLoadCallback(this, listener))
    }
}
