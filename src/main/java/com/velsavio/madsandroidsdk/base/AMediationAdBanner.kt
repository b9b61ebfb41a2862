package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener

/**
 * Abstract class that stores information about the generic mediation ad unit and is extended by the mediation
 */
abstract class AMediationAdBanner : ABaseMediationAdBanner, IMediationAdBanner {
    /**
     * Constructor for the AMediationAdBanner
     * @param adUnitId The mAds defined ad unit id
     * @param adEventListener The ad event listener
     */
    constructor(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ) : super(adUnitId, adEventListener)

    /**
     * Both the base class and IMediationAdBanner supply adFormat, so the interface's
     * implementation is chosen explicitly.
     */
    override val adFormat: AdFormat
        get() = super<IMediationAdBanner>.adFormat
}
