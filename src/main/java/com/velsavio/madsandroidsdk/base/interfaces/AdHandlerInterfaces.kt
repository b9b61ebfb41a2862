/*
 * Declares the handler contracts for each ad format. The base contract covers state flags, load,
 * show, destroy and release. The banner-style contract adds visibility, a size in dp and overloads
 * that take banner parameters. Each format subinterface fixes adFormat with a default getter, so
 * an implementation does not need to declare it.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import android.util.Size

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters

/**
 * An ad handler loads and shows the best ad of one format among its ad units.
 */
interface IBaseAdHandler {
    val adFormat: AdFormat
    val isReady: Boolean
    val isShowing: Boolean
    val isLoading: Boolean

    /** The revenue of the best ad ready to show, 0.0 when none is. */
    val bestAdValue: Double

    fun loadAd(loadParameters: AAdLoadParameters)

    fun showAd(showParameters: AdShowParameters)

    fun destroyAd()

    fun release()
}

/**
 * A handler of ads shown in a view, which stays on screen until hidden or destroyed.
 */
interface IBaseBannerAdHandler : IBaseAdHandler {
    val isActive: Boolean
    val isVisible: Boolean

    /** The banner's size in dp. */
    val bannerViewSize: Size

    /**
     * This overload sits beside the inherited loadAd(AAdLoadParameters), and both are abstract, so
     * a banner handler must implement both versions.
     */
    fun loadAd(loadParameters: BannerLoadParameters)

    fun showAd(showParameters: BannerShowParameters)

    fun setVisible(visible: Boolean)
}

interface IBannerAdHandler : IBaseBannerAdHandler {
    /**
     * The getter is fixed here, so every banner handler reports Banner without overriding it; the
     * MREC, interstitial and rewarded interfaces below do the same for their own format.
     */
    override val adFormat: AdFormat get() = AdFormat.Banner
}

interface IMRECAdHandler : IBaseBannerAdHandler {
    override val adFormat: AdFormat get() = AdFormat.MREC
}

interface IInterstitialAdHandler : IBaseAdHandler {
    override val adFormat: AdFormat get() = AdFormat.Interstitial
}

interface IRewardedVideoAdHandler : IBaseAdHandler {
    override val adFormat: AdFormat get() = AdFormat.RewardedVideo
}
