/*
 * Receives Amazon's answer to a request made by AbstractAmazonBaseAd and reports it to the waiting
 * listener, with true for success and false for failure.
 */
package com.velsavio.madsandroidsdk.mediations.applovin.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

/**
 * Stores the Amazon load result on the ad and forwards it to the listener.
 */
internal class AmazonLoadCallback(val ad: AbstractAmazonBaseAd, val loadCallback: (Boolean?, Any) -> Unit) : DTBAdCallback {
    override fun onFailure(adError: AdError) {
        MediationUtils.log(
            LogLevel.WARN,
            "${ad.adFormat} - Amazon Extras Load Failure - Error: ${adError.message}"
        )

        // Because the error is stored before the listener runs, any later loadAd on this ad gets
        // this error back with a null flag instead of sending a new request.
        ad.loadedResponse = adError
        loadCallback(false, adError)
    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "${ad.adFormat} - Amazon Extras Successfully Loaded - Amazon AdUnit: ${ad.amazonAdUnitId}"
        )

        // Uses the same cache as the failure path, so this success is kept and returned by every
        // later load of this ad.
        ad.loadedResponse = dtbAdResponse
        loadCallback(true, dtbAdResponse)
    }
}
