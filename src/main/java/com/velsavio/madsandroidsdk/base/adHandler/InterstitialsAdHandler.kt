/*
 * Singleton handler for interstitial ads: it takes its ad format from the IInterstitialAdHandler
 * default and fetches the interstitial ad of an id from the given mediation manager, registering
 * itself as that ad's handler.
 */
package com.velsavio.madsandroidsdk.base.adHandler

import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.interfaces.ABaseAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IInterstitialAdHandler
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

internal object InterstitialsAdHandler : ABaseAdHandler(), IInterstitialAdHandler {

    override val adFormat: AdFormat
        get() = super<IInterstitialAdHandler>.adFormat

    override fun getAdUnitInternal(mediationManager: AMediationManager, adUnitId: String): AMediationAdInterstitial {
        // The cast throws if the returned ad is not an AMediationAdInterstitial.
        return mediationManager.getInterstitialAd(adUnitId, this) as AMediationAdInterstitial
    }

}
