/*
 * An AdMob MREC reuses all of AdMobBannerAd's loading and showing. It differs only in taking its
 * ad format from IMediationAdMREC's default.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

class AdMobMrecAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener) :
    AdMobBannerAd(adUnitId, adEventListener), IMediationAdMREC {
    override val adFormat: AdFormat
        get() = super<IMediationAdMREC>.adFormat
}
