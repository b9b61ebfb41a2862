package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener

/**
 * Abstract class that stores information about the generic mediation ad unit and is extended by the mediation
 */
abstract class AMediationAdInterstitial : ABaseMediationAd, IMediationAdInterstitial {
    /**
     * Constructor for the AMediationAdInterstitial
     * @param adUnitId The mAds defined ad unit id
     * @param adEventListener The ad event listener
     */
    constructor(
        adUnitId: String,
        adEventListener: IMediationAdEventListener
    ) : super(adUnitId, adEventListener)

    /**
     * Both the base class and IMediationAdInterstitial supply adFormat, so the interface's
     * implementation is chosen explicitly.
     */
    override val adFormat: AdFormat
        get() = super<IMediationAdInterstitial>.adFormat
}
