/*
 * Declares the ad objects that a mediation's manager builds for each format through its get…Ad
 * methods. Banner and MREC share the view-based contract for load, show, size and visibility. In
 * this file, the interstitial and rewarded video types only report their format through a default
 * getter.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import android.util.Size

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters

/**
 * A mediation's ad shown in a view.
 */
interface IBaseMediationAdBanner {
    /** The banner's size in dp. */
    val bannerSize: Size
    val isActive: Boolean
    val isVisible: Boolean

    fun loadAd(bannerLoadParameters: BannerLoadParameters)

    fun showAd(showParameters: BannerShowParameters)

    fun setVisible(visible: Boolean)
}

interface IMediationAdBanner : IBaseMediationAdBanner {
    val adFormat: AdFormat get() = AdFormat.Banner
}

interface IMediationAdMREC : IBaseMediationAdBanner {
    val adFormat: AdFormat get() = AdFormat.MREC
}

/**
 * No load or show members are declared for this type; the only member is its fixed format.
 */
interface IMediationAdInterstitial {
    val adFormat: AdFormat get() = AdFormat.Interstitial
}

interface IMediationAdRewardedVideo {
    val adFormat: AdFormat get() = AdFormat.RewardedVideo
}
