/*
 * Attaches an Amazon extras bundle to an AdMob AdRequest.Builder. setAdMobRequest logs, casts the
 * request to a builder, adds the subclass's createRequestBundle result under the APS custom event
 * class, and returns that same builder. Any argument that is not an AdRequest.Builder throws
 * ClassCastException.
 */
package com.velsavio.madsandroidsdk.mediations.admob.amazon

import android.os.Bundle

import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.google.android.gms.ads.AdRequest
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBaseAd
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

abstract class AdMobAmazonBaseAd : IAdMobAmazonBaseAd {
    abstract fun createRequestBundle(): Bundle

    override fun setAdMobRequest(request: Any): Any {
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Adding Amazon Request Bundle - Amazon AdUnit: $amazonAdUnitId"
        )
        val adRequestBuilder = request as AdRequest.Builder
        adRequestBuilder.addNetworkExtrasBundle(
            APSAdMobCustomEvent::class.java,
            createRequestBundle()
        )
        return adRequestBuilder
    }
}
