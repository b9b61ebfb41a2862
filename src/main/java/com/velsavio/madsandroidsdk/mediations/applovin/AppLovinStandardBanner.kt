/*
 * Standard banner: fixes the MAX format to BANNER and takes its ad format from the
 * IMediationAdBanner implementation, leaving all loading and refresh logic to AppLovinBaseBanner.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.applovin.mediation.MaxAdFormat
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

class AppLovinStandardBanner(
    adUnitId: String,
    adEventListener: IMediationAdBannerEventListener
) : AppLovinBaseBanner(adUnitId, adEventListener), IMediationAdBanner {
    /**
     * This is read by the base class when it creates the MAX view.
     */
    override val maxAdFormat: MaxAdFormat = MaxAdFormat.BANNER
    override val adFormat: AdFormat
        get() = super<IMediationAdBanner>.adFormat
}
