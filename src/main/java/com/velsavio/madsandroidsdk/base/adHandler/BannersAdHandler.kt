/*
 * Singleton handler for banner ads: it takes its ad format from the IBannerAdHandler default and
 * asks the given mediation manager for the banner ad of an id, passing itself as that ad's
 * handler.
 */
package com.velsavio.madsandroidsdk.base.adHandler

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.interfaces.ABaseBannersAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IBannerAdHandler
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

internal object BannersAdHandler : ABaseBannersAdHandler(), IBannerAdHandler {

    override val adFormat: AdFormat
        get() = super<IBannerAdHandler>.adFormat

    override fun getAdUnitInternal(mediationManager: AMediationManager, adUnitId: String): ABaseMediationAdBanner {
        // The cast throws if the manager returns anything other than an ABaseMediationAdBanner.
        return mediationManager.getBannerAd(adUnitId, this) as ABaseMediationAdBanner
    }

}
