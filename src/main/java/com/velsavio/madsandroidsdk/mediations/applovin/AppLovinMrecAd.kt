/*
 * Builds an MREC banner on the shared AppLovinBaseBanner, setting the MAX format to MREC and
 * taking adFormat from IMediationAdMREC.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAdFormat
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

class AppLovinMrecAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener) :
    AppLovinBaseBanner(adUnitId, adEventListener), IMediationAdMREC {

    override val maxAdFormat: MaxAdFormat = MaxAdFormat.MREC
    /**
     * The qualified super takes the IMediationAdMREC implementation of adFormat instead of any
     * that comes through AppLovinBaseBanner.
     */
    override val adFormat: AdFormat
        get() = super<IMediationAdMREC>.adFormat
}
