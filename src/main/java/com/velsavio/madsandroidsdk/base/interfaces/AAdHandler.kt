/*
 * Runs loading and showing for one ad format across several standard ad units and an optional
 * post-bid unit, always choosing the ready unit with the highest revenue. loadAd builds any
 * missing units from AdUnitIdsRegistry, marks each unit as not yet reported and starts all loads
 * on Dispatchers.IO. Each unit reports back through the IMediationAdEventListener overrides, which
 * tick off adUnitLoaded, end the session once every unit has reported, and pass at most one load
 * result per session on to adEventListener. The units, the session flags and adBeingUsed are read
 * and changed inside synchronized(lock). Outgoing events are posted through sendCallback, so the
 * listener runs on a Dispatchers.Default thread and not on the caller's thread.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.AMediationAd
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.mediation.AdUnitIdsRegistry
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
internal abstract class AAdHandler : IAdHandler, IMediationAdEventListener {
    /**
     * Set only through setEventListener and cleared by release; events that run after release find
     * it null and go nowhere.
     */
    var adEventListener: IMediationAdEventListener? = null
        private set

    /**
     * Single monitor for every synchronized block in the class, including the one inside the load
     * coroutine; JVM monitors are reentrant, so nested getters such as isShowing can take it
     * again.
     */
    val lock = Any()

    private val callbackScope = CoroutineScope(Dispatchers.Default)

    /**
     * Keyed by ad unit id. prepareAdUnitIds only adds entries, and only release empties the map.
     */
    val standardAdUnits: MutableMap<String, AMediationAd> = mutableMapOf()

    /**
     * Per-session flags keyed by ad unit id, post-bid id included: false when a session starts,
     * true once that unit reports loaded or failed.
     */
    private val adUnitLoaded = mutableMapOf<String, Boolean>()

    internal var postBidAdUnit: AMediationAd? = null
        private set

    /**
     * True from the start of a load session until every current unit has reported back.
     */
    private var loadingSession = false

    /**
     * Set when a session starts and cleared by the first forwarded load result, so the listener
     * hears at most one onAdLoaded or onAdLoadFailed per session.
     */
    private var loadCallbackPending = false

    /**
     * The unit picked by showAd. Dismissal, show failure, destroyAd and release set it back to
     * null, which lets canShowAd allow the next show.
     */
    var adBeingUsed: AMediationAd? = null

    internal fun setEventListener(newAdEventListener: IMediationAdEventListener) {
        adEventListener = newAdEventListener
    }

    /**
     * Does nothing until allUnitsLoaded is true; callers hold the lock. The logged SessionId is
     * the boolean flag, which is still true at this point.
     */
    private fun finishLoadingSession() {
        if (!allUnitsLoaded()) return

        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Ad Handler - Finishing loading session - SessionId: $loadingSession"
        )

        loadingSession = false
    }

    /**
     * Blocks only while the unit in use is showing. A blocked request reports a show failure only
     * when its entry point differs from the one in use; a repeat for the same entry point returns
     * false silently.
     */
    fun canShowAd(showParameters: AdShowParameters): Boolean {
        val currentAdBeingUsed = adBeingUsed

        val canShowAd = currentAdBeingUsed == null || !currentAdBeingUsed.isShowing

        if (!canShowAd) {
            val entryPointHasChanged = currentAdBeingUsed?.currentEntryPointId != showParameters.entryPointId

            if (entryPointHasChanged) {
                sendCallback {
                    adEventListener?.onAdShowFailed(
                        MediationAdInfo(),
                        "Ad Handler - Unable to Show an Ad while showing another",
                        showParameters.entryPointId
                    )
                }
            }
        }

        return canShowAd
    }

    /**
     * Revenue of the best ready unit, post-bid included, or 0.0 when nothing is ready.
     */
    override val bestAdValue: Double
        get() = selectBestAd(
            includePostBidStandardAds = true,
            verboseLogs = true
        )?.currentAdInfo?.revenue ?: 0.0

    /**
     * Same choice without the post-bid unit and without logging, so only standard units are
     * compared.
     */
    internal val bestAvailableStandardAdRevenue: Double
        get() = selectBestAd(
            includePostBidStandardAds = false,
            verboseLogs = false
        )?.currentAdInfo?.revenue ?: 0.0

    /**
     * Empty when the registry has no entry for this format, which makes loadAd report a load
     * failure.
     */
    open val standardAdUnitIds: List<String>
        get() = AdUnitIdsRegistry.standardAdUnitIds[adFormat] ?: emptyList()

    override val isLoading: Boolean
        get() = synchronized(lock) { loadingSession }

    override val isReady: Boolean
        get() = synchronized(lock) {
            standardAdUnits.values.any { it.isReadyInternal } || postBidAdUnit?.isReadyInternal == true
        }

    override val isShowing: Boolean
        get() = synchronized(lock) {
            adBeingUsed?.isShowing == true ||
                    standardAdUnits.values.any { it.isShowing } ||
                    (postBidAdUnit?.isShowing ?: false)
        }

    /**
     * Starts a load session unless one is running, the SDK is not initialized, no ad unit ids are
     * configured, an ad is showing, or every unit is already ready. The load calls run on
     * Dispatchers.IO, under the lock taken again there.
     */
    override fun loadAd(loadParameters: AdLoadParameters) {
        synchronized(lock) {
            if (loadingSession) {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "$adFormat - Ad Handler - The loading is already running"
                )

                // A second loadAd during a session whose result has already gone out replays the
                // current best ready ad as loaded. While the result is still pending, the caller
                // waits for the session's own callback.
                if (!loadCallbackPending) {
                    selectBestAd(
                        includePostBidStandardAds = true,
                        verboseLogs = false
                    )?.let { ad ->
                        sendCallback {
                            adEventListener?.onAdLoaded(ad.currentAdInfo)
                        }
                    }
                }
                return
            }

            if (!MAdsSDK.isInitialized()) {
                sendCallback {
                    adEventListener?.onAdLoadFailed(
                        MediationAdInfo(),
                        "$adFormat - Ad Handler - The MAds SDK has been not initialized."
                    )
                }
                return
            }

            val adUnitIds = standardAdUnitIds
            if (adUnitIds.isEmpty()) {
                sendCallback {
                    adEventListener?.onAdLoadFailed(
                        MediationAdInfo(),
                        "$adFormat - Ad Handler - The MAds SDK has been initialized with no AdUnitIds."
                    )
                }
                return
            }

            // Runs before the showing and readiness checks, so that units for newly configured ids
            // are counted in them.
            prepareAdUnitIds(adUnitIds)

            if (isShowing) {
                sendCallback {
                    adEventListener?.onAdLoadFailed(
                        MediationAdInfo(),
                        "$adFormat - Ad Handler - The load Ad can't start while there is an Ad being shown."
                    )
                }
                return
            }

            // A missing post-bid unit counts as ready. Example: two ready standard units and no
            // post-bid unit means no session starts, and onAdLoaded is sent at once for the
            // higher-revenue unit.
            val allReady = standardAdUnits.values.all { it.isReadyInternal } &&
                    (postBidAdUnit?.isReadyInternal ?: true)
            if (allReady) {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "$adFormat - Ad Handler - All Ads are ready - Loading session hasn't started."
                )

                selectBestAd(
                    includePostBidStandardAds = true,
                    verboseLogs = true
                )?.let { ad ->
                    sendCallback {
                        adEventListener?.onAdLoaded(ad.currentAdInfo)
                    }
                }
                return
            }

            // Preparing a new Loading Session
            loadingSession = true

            loadCallbackPending = true

            // Keys from ids no longer in use can stay in the map, but allUnitsLoaded only checks
            // the current units.
            standardAdUnits.keys.forEach {
                adUnitLoaded[it] = false
            }

            postBidAdUnit?.adUnitId?.let {
                adUnitLoaded[it] = false
            }
        }

        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Ad Handler - Start loading session"
        )

        // Launched after the lock is released, so loadAd returns without waiting for the unit
        // loads to be started.
        CoroutineScope(Dispatchers.IO).launch {
            // Under the lock, so a release or another load can't change the units meanwhile.
            synchronized(lock) {
                standardAdUnits.values.forEach { ad ->
                    enqueueLoad(ad)
                }
                postBidAdUnit?.let { enqueueLoad(it) }
            }
        }
    }

    /**
     * Only destroys the unit in use; the other loaded units stay available.
     */
    override fun destroyAd() {
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Ad Handler - Destroying Ad"
        )

        synchronized(lock) {
            adBeingUsed?.destroyAd()

            adBeingUsed = null
        }
    }

    override fun showAd(showParameters: AdShowParameters) {
        synchronized(lock) {
            if (!canShowAd(showParameters)) return

            MediationUtils.log(
                LogLevel.DEBUG,
                "$adFormat - Ad Handler - Showing the Best Ad available"
            )

            // The return inside also exits showAd, so the no-ad failure below is sent only when no
            // unit is ready.
            selectBestAd(
                includePostBidStandardAds = true,
                verboseLogs = true
            )?.also { ad ->
                adBeingUsed = ad

                ad.showAd(showParameters)

                return
            }
        }

        sendCallback {
            adEventListener?.onAdShowFailed(
                MediationAdInfo(),
                "Ad Handler - No Ad Available to show",
                showParameters.entryPointId
            )
        }
    }

    override fun release() {
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Ad Handler - Releasing AdHandler Resources"
        )

        synchronized(lock) {
            loadingSession = false

            loadCallbackPending = false

            adBeingUsed = null

            // The listener is cleared before the units are destroyed, so events already queued but
            // not yet run are dropped.
            adEventListener = null

            standardAdUnits.values.forEach { it.destroyAd() }
            standardAdUnits.clear()

            postBidAdUnit?.destroyAd()
            postBidAdUnit = null

            adUnitLoaded.clear()
        }
    }

    override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            adEventListener?.onAdClicked(adInfo, entryPointId)
        }
    }

    override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) {
        // Clearing the unit in use lets canShowAd accept the next show.
        adBeingUsed = null

        sendCallback {
            adEventListener?.onAdDismissed(adInfo, entryPointId)
        }
    }

    override fun onAdImpressionRegistered(
        adInfo: MediationAdInfo,
        impressionData: ImpressionData,
        entryPointId: String
    ) {
        sendCallback {
            adEventListener?.onAdImpressionRegistered(adInfo, impressionData, entryPointId)
        }
    }

    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {
        synchronized(lock) {
            // Reports that arrive outside a session, for example after release or after the
            // session ended, are ignored.
            if (!loadingSession) return

            adUnitLoaded[adInfo.adUnitId] = true

            finishLoadingSession()
            // A failure is forwarded only by the last unit to report, and only if no success went
            // out. Example: units A and B both fail; A's report returns here, and B's report
            // forwards B's failure. If A had loaded, B's failure is dropped.
            if (!allUnitsLoaded() || !loadCallbackPending) return

            loadCallbackPending = false
        }

        sendCallback {
            adEventListener?.onAdLoadFailed(adInfo, error)
        }
    }

    override fun onAdLoaded(adInfo: MediationAdInfo) {
        synchronized(lock) {
            if (!loadingSession) return

            // The key comes from adInfo.adUnitId, so it must match the id the unit was stored
            // under, or the session never finishes.
            adUnitLoaded[adInfo.adUnitId] = true

            finishLoadingSession()

            // The first success is forwarded at once even while other units are still loading.
            // Later successes in the same session only update adUnitLoaded.
            if (!loadCallbackPending) return

            loadCallbackPending = false
        }

        sendCallback {
            adEventListener?.onAdLoaded(adInfo)
        }
    }

    override fun onAdShowFailed(
        adInfo: MediationAdInfo,
        error: String,
        entryPointId: String
    ) {
        adBeingUsed = null

        sendCallback {
            adEventListener?.onAdShowFailed(adInfo, error, entryPointId)
        }
    }

    override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            adEventListener?.onAdShown(adInfo, entryPointId)
        }
    }

    fun sendCallback(
        event: () -> Unit
    ) {
        // Each event becomes its own coroutine, so two events sent back to back may reach the
        // listener in either order or at the same time.
        callbackScope.launch { event() }
    }

    private fun prepareAdUnitIds(adUnitIds: List<String>) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Ad Handler - Preparing AdUnitIds"
        )

        // Does nothing without a mediation manager. Ids dropped from the list keep their existing
        // units.
        AdUnitIdsRegistry.mediationManager?.let {
            adUnitIds.forEach { adUnitId ->
                standardAdUnits[adUnitId] ?: run {
                    standardAdUnits[adUnitId] = getAdUnitInternal(it, adUnitId)
                }
            }

            // A non-empty post-bid id creates the unit once. An empty id destroys it. A format
            // with no entry leaves the current unit as it is.
            AdUnitIdsRegistry
                .postBidAdUnitIds[adFormat]
                ?.let { postBidAdUnitId ->
                    if (postBidAdUnitId.isNotEmpty()) {
                        if (postBidAdUnit == null) {
                            postBidAdUnit = getAdUnitInternal(it, postBidAdUnitId)
                        }
                    } else {
                        postBidAdUnit?.destroyAd()
                        postBidAdUnit = null
                    }
                }
        }
    }

    /**
     * Also true when there are no units at all, since all over an empty set is true.
     */
    private fun allUnitsLoaded(): Boolean =
        standardAdUnits.keys.all { adUnitLoaded[it] == true } &&
                (postBidAdUnit?.adUnitId?.let { adUnitLoaded[it] == true } ?: true)

    @Suppress("NestedBlockDepth")
    private fun selectBestAd(
        includePostBidStandardAds: Boolean,
        verboseLogs: Boolean
    ): AMediationAd? {
        val logLine: (String) -> Unit = { msg ->
            if (verboseLogs) {
                MediationUtils.log(LogLevel.DEBUG, msg)
            }
        }

        var bestAd: AMediationAd? = null

        // Needs strictly higher revenue to replace the current choice, so ties keep the earlier
        // unit in insertion order. Example: A 1.2, B 1.5, C 1.5 picks B.
        for (ad in standardAdUnits.values) {
            if (ad.isReadyInternal) {
                if (bestAd != null) {
                    if (ad.currentAdInfo.revenue > bestAd.currentAdInfo.revenue) {
                        logLine("$adFormat - Ad Handler - Comparing Available Standard Ads" +
                                " - Standard AdUnitId: ${ad.adUnitId} - ${ad.currentAdInfo.revenue}" +
                                " > ${bestAd.adUnitId} - ${bestAd.currentAdInfo.revenue}")
                        bestAd = ad
                    } else {
                        logLine("$adFormat - Ad Handler - Comparing Available Standard Ads" +
                                " - Standard AdUnitId: ${bestAd.adUnitId} - ${bestAd.currentAdInfo.revenue}" +
                                " > ${ad.adUnitId} - ${ad.currentAdInfo.revenue}")
                    }
                } else {
                    bestAd = ad
                }
            }
        }

        if (includePostBidStandardAds) {
            val postBid = postBidAdUnit
            if (postBid != null && postBid.isReadyInternal) {
                val currentBest = bestAd
                if (currentBest != null) {
                    // The post-bid unit must strictly beat the best standard unit; at equal
                    // revenue the standard unit is kept.
                    if (postBid.currentAdInfo.revenue > currentBest.currentAdInfo.revenue) {
                        logLine("$adFormat - Ad Handler - Comparing Available Post-Bid Ad" +
                                " - Post-Bid AdUnitId: ${postBid.adUnitId} - ${postBid.currentAdInfo.revenue}" +
                                " > ${currentBest.adUnitId} - ${currentBest.currentAdInfo.revenue}")
                        bestAd = postBid
                    } else {
                        logLine("$adFormat - Ad Handler - Comparing Available Post-Bid Ad" +
                                " - Standard AdUnitId: ${currentBest.adUnitId} - ${currentBest.currentAdInfo.revenue}" +
                                " > ${postBid.adUnitId} - ${postBid.currentAdInfo.revenue}")
                    }
                } else {
                    bestAd = postBid
                }
            }
        }

        logLine("$adFormat - Ad Handler - Best Ad Available" +
                " - AdUnitId: ${bestAd?.adUnitId ?: "No fill"}" +
                " - Network: ${bestAd?.currentAdInfo?.networkName}" +
                " - Revenue: ${bestAd?.currentAdInfo?.revenue ?: 0.0}")

        return bestAd
    }

    private fun enqueueLoad(ad: AMediationAd) {
        MediationUtils.log(
            LogLevel.DEBUG,
            "$adFormat - Ad Handler - Load Ad Enqueued - AdUnitId: ${ad.adUnitId}"
        )

        // Each unit loads with default AdLoadParameters, not with the ones passed to loadAd.
        ad.loadAd(AdLoadParameters())
    }

    /**
     * Creates the format-specific unit for one id. It is called under the lock, once for each id
     * not yet in standardAdUnits, and for the post-bid unit when none exists.
     */
    internal abstract fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String
    ): AMediationAd
}
