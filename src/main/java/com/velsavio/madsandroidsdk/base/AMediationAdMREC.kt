package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

/**
 * Abstract class that stores information about the generic mediation ad unit and is extended by the mediation
 */
abstract class AMediationAdMREC : ABaseMediationAdBanner, IMediationAdMREC {
    /**
     * Constructor for the AMediationAdMREC
     * @param adUnitId The mAds defined ad unit id
     * @param adEventListener The ad event listener
     */
    constructor(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ) : super(adUnitId, adEventListener)

    /**
     * Both the base class and IMediationAdMREC supply adFormat, so the interface's implementation
     * is chosen explicitly.
     */
    override val adFormat: AdFormat
        get() = super<IMediationAdMREC>.adFormat
}
