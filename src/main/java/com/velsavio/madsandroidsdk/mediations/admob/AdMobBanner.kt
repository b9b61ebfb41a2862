/*
 * Concrete AdMob banner that takes its loading and sizing from AdMobBannerAd and its contract from
 * IMediationAdBanner.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

class AdMobBanner(
    adUnitId: String,
    adEventListener: IMediationAdBannerEventListener,
) : AdMobBannerAd(adUnitId, adEventListener), IMediationAdBanner {
    /**
     * Uses the interface's own adFormat, which getAdSize and the load path then read.
     */
    override val adFormat: AdFormat
        get() = super<IMediationAdBanner>.adFormat
}
