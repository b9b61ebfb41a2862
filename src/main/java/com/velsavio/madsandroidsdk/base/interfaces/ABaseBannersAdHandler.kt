/*
 * Puts one banner ad behind the generic ad-handler API. addAdUnit sets the tracked banner and
 * resetAdUnits clears it. State, visibility and size are read from that banner, and load, show,
 * visibility and destroy requests go to it inside singleTaskBlock, after generic parameters are
 * turned into banner parameters. The banner's events come back through the listener overrides and
 * are passed to adEventListener inside sendCallback.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import android.util.Size

import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

internal abstract class ABaseBannersAdHandler : ABaseAdHandler(),
    IBaseBannerAdHandler, IMediationAdBannerEventListener {

    var bannerAd: ABaseMediationAdBanner? = null

    // A banner handler only ever exposes its first ad unit
    final override val allAdUnitIds: MutableList<String> get() {
        val allAdUnitIds = super.allAdUnitIds
        // With three ids, subList(0,1) keeps only the first; empty and single-id lists are
        // returned as they are.
        return if(allAdUnitIds.isNotEmpty() && allAdUnitIds.size != 1) allAdUnitIds.subList(0,1) else allAdUnitIds
    }

    final override fun addAdUnit(baseAd: ABaseMediationAd) {
        super.addAdUnit(baseAd)
        // Each call replaces the tracked banner, so the last ad added is the one used; an ad that
        // is not an ABaseMediationAdBanner sets it to null.
        bannerAd = baseAd as? ABaseMediationAdBanner
    }

    final override fun resetAdUnits() {
        super.resetAdUnits()
        bannerAd = null
    }

    final override fun getBestAdAvailable(includePostBid: Boolean, logs: Boolean): ABaseMediationAd? {
        return this.bannerAd
    }

    final override val isActive: Boolean get() = bannerAd?.isActive?:false
    final override val isLoading: Boolean get() = bannerAd?.isLoading?:false
    /**
     * Showing is the same as being visible.
     */
    final override val isShowing: Boolean get() = isVisible
    final override val isVisible: Boolean get() = bannerAd?.isVisible?:false

    /**
     * With no banner the size is Size(0, 0).
     */
    final override val bannerViewSize: Size get() = bannerAd?.bannerSize?: Size(0, 0)

    final override fun loadAd(loadParameters: AAdLoadParameters) {
        loadAd(BannerLoadParameters.getBannerParameterFromAdLoadParameter(loadParameters))
    }

    final override fun loadAd(loadParameters: BannerLoadParameters) {
        singleTaskBlock {
            val ad = this.bannerAd
            // An active banner is reported as loaded with its current info and is not reloaded.
            // This check runs before canLoadAd, so that gate never blocks the report.
            if (ad?.isActive == true) {
                sendCallback {
                    adEventListener?.onAdLoaded(ad.currentLoadedAdInfo)
                }
                return@singleTaskBlock
            }

            if (!canLoadAd())
                return@singleTaskBlock

            // If there is no banner, load failure is reported with an empty MediationAdInfo.
            val untriedAd = this.bannerAd

            if (untriedAd == null) {
                sendCallback {
                    adEventListener?.onAdLoadFailed(
                        MediationAdInfo(),
                        "$adFormat - Ad Handler - No AdUnitId available to be loaded."
                    )
                }
                return@singleTaskBlock
            } else {
                MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Handler - Started loading the Banner")
                untriedAd.loadAd(loadParameters)
            }
        }
    }

    final override fun showAd(showParameters: AdShowParameters) {
        showAd(BannerShowParameters.getBannerParameterFromAdShowParameter(showParameters))
    }

    final override fun showAd(showParameters: BannerShowParameters) {
        singleTaskBlock {
            val adUnit = this.bannerAd
            if (adUnit == null) {
                // With no banner, the failure goes through the handler's own onAdShowFailed and
                // keeps the caller's entryPointId.
                this.onAdShowFailed(
                    MediationAdInfo(),
                    "$adFormat - Ad Handler - No AdUnitId available to shown.",
                    showParameters.entryPointId
                )
                return@singleTaskBlock
            }
            adUnit.showAd(showParameters)
        }
    }

    final override fun setVisible(visible: Boolean) {
        singleTaskBlock {
            this.bannerAd?.setVisible(visible)
        }
    }

    final override fun destroyAd() {
        singleTaskBlock {
            this.bannerAd?.destroyAd()
        }
    }

    final override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {
        // Expand and collapse events reach only listeners that implement
        // IMediationAdBannerEventListener; other listeners never get them.
        sendCallback {
            (adEventListener as? IMediationAdBannerEventListener)?.onAdExpanded(adInfo, entryPointId)
        }
    }

    final override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            (adEventListener as? IMediationAdBannerEventListener)?.onAdCollapsed(adInfo, entryPointId)
        }
    }

    final override fun onAdLoaded(adInfo: MediationAdInfo) {
        sendCallback {
            adEventListener?.onAdLoaded(adInfo)
        }
    }

    final override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {
        sendCallback {
            adEventListener?.onAdLoadFailed(adInfo, error)
        }
    }
}
