/*
 * Handles the interstitial format by naming its format and creating interstitial units through the
 * mediation manager, passing itself as the unit's listener. All other loading and showing
 * behaviour comes from AAdHandler.
 */
package com.velsavio.madsandroidsdk.base.adunit

import com.velsavio.madsandroidsdk.base.AMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.interfaces.AAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IInterstitialAdHandler
import com.velsavio.madsandroidsdk.base.manager.AMediationManager

internal object InterstitialsAdHandler : AAdHandler(),
    IInterstitialAdHandler {
    override val adFormat: AdFormat
        get() = super<IInterstitialAdHandler>.adFormat

    override fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String
    ): AMediationAdInterstitial =
        mediationManager.getInterstitialAd(adUnitId, this) as AMediationAdInterstitial

}
