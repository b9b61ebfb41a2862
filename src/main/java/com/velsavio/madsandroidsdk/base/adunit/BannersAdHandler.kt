/*
 * Handles the banner format on top of AAdHandler, adding banner unit creation, showing, hiding and
 * forwarding of collapse and expand events. Position and size are only stored by their setters and
 * copied onto a banner when showAd picks one, so they must be set before showing. showAd picks a
 * ready standard unit while holding the lock. If none is ready, a show failure is sent through
 * sendCallback after the lock is released. Banner events reach this object through its listener
 * interface and are passed on only if adEventListener implements the banner listener.
 */
package com.velsavio.madsandroidsdk.base.adunit

import com.velsavio.madsandroidsdk.base.AMediationAdBanner
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.interfaces.AAdHandler
import com.velsavio.madsandroidsdk.base.interfaces.IBannerAdHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.mediation.AdUnitIdsRegistry
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

internal object BannersAdHandler : AAdHandler(), IBannerAdHandler, IMediationAdBannerEventListener {
    override val adFormat: AdFormat
        get() = super<IBannerAdHandler>.adFormat

    /**
     * Only the first registered ID for the format becomes a standard unit, and a format with no
     * registry entry gets no IDs.
     */
    override fun getStandardAdUnitIds(): List<String> = AdUnitIdsRegistry.adUnitIdsByFormat[adFormat]?.subList(0, 1) ?: emptyList()

    override fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String
    ): AMediationAdBanner =
        mediationManager.getBannerAd(adUnitId, this) as AMediationAdBanner

    override fun hideBanner() {
        synchronized(lock) {
            (adBeingUsed as? AMediationAdBanner)?.hideBanner()
        }
    }

    override fun isHidden(): Boolean {
        synchronized(lock) {
            // Reports false when no banner is in use.
            return (adBeingUsed as? AMediationAdBanner)?.isHidden() ?: false
        }
    }

    override fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback { notifyAdCollapsed(adInfo, entryPointId) }
    }

    override fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback { notifyAdExpanded(adInfo, entryPointId) }
    }

    override fun setBannerPosition(position: BannerPosition) {
        this.bannerPosition = position
    }

    override fun setBannerSize(width: Float, height: Float) {
        this.bannerWidth = width
        this.bannerHeight = height
    }

    /**
     * Stays null until setBannerPosition is called, and null is passed to the banner unchanged.
     */
    private var bannerPosition: BannerPosition? = null
    /**
     * The size defaults to 0f by 0f and is forwarded as it stands when no size has been set.
     */
    private var bannerWidth: Float = 0f
    private var bannerHeight: Float = 0f

    override fun showAd(showParameters: AdShowParameters) {
        synchronized(lock) {
            if (!canShowAd(showParameters)) {
                return
            }
            // The first ready unit in the map's iteration order wins.
            val bannerToUse = standardAdUnits.values.firstOrNull{ it.isReadyInternal() }
            if (bannerToUse is AMediationAdBanner) {
                MediationUtils.log(LogLevel.DEBUG, "$adFormat - Ad Handler - Showing the Banner")
                // Storing the chosen banner is what lets hideBanner and isHidden act on it later.
                adBeingUsed = bannerToUse
                bannerToUse.setBannerPosition(bannerPosition)
                bannerToUse.setBannerSize(bannerWidth, bannerHeight)
                bannerToUse.showAd(showParameters)
                return
            }
        }
        // This point is reached only when canShowAd passed but no ready banner was found, since a
        // refused show returns without any callback.
        sendCallback { notifyNoAdAvailable(showParameters) }
    }

    private fun notifyNoAdAvailable(showParameters: AdShowParameters) {
        // An empty MediationAdInfo is sent because no ad was chosen.
        adEventListener?.onAdShowFailed(MediationAdInfo(), "Ad Handler - No Ad Available to show", showParameters.entryPointId)
    }

    /**
     * The event is dropped when the listener does not implement the banner listener interface.
     */
    private fun notifyAdCollapsed(adInfo: MediationAdInfo, entryPointId: String) {
        (adEventListener as? IMediationAdBannerEventListener)?.onAdCollapsed(adInfo, entryPointId)
    }

    private fun notifyAdExpanded(adInfo: MediationAdInfo, entryPointId: String) {
        (adEventListener as? IMediationAdBannerEventListener)?.onAdExpanded(adInfo, entryPointId)
    }
}
