/*
 * Singleton handler for MREC ads that shares the banner base class: it takes its ad format from
 * IMRECAdHandler and asks the mediation manager for the MREC ad of an id.
 */
package com.velsavio.madsandroidsdk.base.adHandler

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.interfaces.ABaseBannersAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMRECAdHandler
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

internal object MRECAdHandler : ABaseBannersAdHandler(), IMRECAdHandler {

    override val adFormat: AdFormat
        get() = super<IMRECAdHandler>.adFormat

    override fun getAdUnitInternal(mediationManager: AMediationManager, adUnitId: String): ABaseMediationAdBanner {
        // The result is typed as a banner ad because MREC ads are handled as
        // ABaseMediationAdBanner.
        return mediationManager.getMRECAd(adUnitId, this) as ABaseMediationAdBanner
    }

}
