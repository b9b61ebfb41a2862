/*
 * Manages a set of mediation ad units for one ad format. It builds the units from the configured
 * ids, loads them together as one loading session, and picks the ready unit with the highest
 * revenue to report or show. It also passes each unit's events on to a single listener. State
 * changes run one at a time on a single-worker scope through singleTaskBlock, and listener
 * callbacks are posted to the main dispatcher through sendCallback. A load first passes canLoadAd,
 * which builds the units with prepareAdUnits when the list is empty. The session then ends once
 * every unit has reported through onAdLoaded or onAdLoadFailed. release clears the session state,
 * drops the listener and empties the unit list, so the next load builds the units again.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.mediation.MediationInitializer
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Subclasses supply adFormat and build each unit through getAdUnitInternal. This class also acts
 * as the event listener for its own units.
 */
internal abstract class ABaseAdHandler : IBaseAdHandler, IMediationAdEventListener {

    /**
     * Set only through setEventListener and cleared by release. Posted callbacks read it when they
     * run on main, so a release before then means no delivery.
     */
    var adEventListener: IMediationAdEventListener? = null
        private set

    /**
     * Every listener callback is sent through this main-thread scope.
     */
    protected val scope = CoroutineScope(Dispatchers.Main)
    // Read from the app's threads while the worker rebuilds it, so iteration works on a snapshot.
    private val adUnits = CopyOnWriteArrayList<ABaseMediationAd>()
    /**
     * Holds the last added unit that has isPostBidAdUnit set. resetAdUnits clears it.
     */
    internal var postBidAdUnit: ABaseMediationAd? = null
        private set

    // Serialises all handler state changes on a single worker
    private val singleTaskScope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    // Ad unit ids that have reported a load result in the current loading session
    private val adUnitReady = mutableMapOf<String, Boolean>()
    /**
     * Set to true by startLoadingSession. It goes back to false once every unit has reported, or
     * on release. Unit reports that arrive while it is false are ignored.
     */
    private val loading = AtomicBoolean(false)
    /**
     * Limits each loading session to one load result callback, either loaded or failed.
     */
    private val callbackPending = AtomicBoolean(false)

    /**
     * Builds the unit for one configured id. prepareAdUnits calls it for each id in order.
     */
    abstract fun getAdUnitInternal(
        mediationManager: AMediationManager,
        adUnitId: String,
    ): ABaseMediationAd

    /**
     * Returns a fresh mutable copy of the ids that Configs holds for adFormat, on every read.
     */
    open val allAdUnitIds: MutableList<String> get() {
        return Configs.getAllAdUnitIds(adFormat).toMutableList()
    }

    /**
     * If more than one post-bid unit is added, postBidAdUnit keeps the last one.
     */
    open fun addAdUnit(baseAd: ABaseMediationAd) {
        adUnits.add(baseAd)
        if (baseAd.isPostBidAdUnit) {
            postBidAdUnit = baseAd
        }
    }

    internal fun setEventListener(newAdEventListener: IMediationAdEventListener) {
        adEventListener = newAdEventListener
    }

    /**
     * Scans the units in list order and keeps a unit only if its revenue is strictly greater than
     * the current best. Ties keep the earlier unit, so revenues 0.5, 0.8, 0.8 pick the second
     * unit. Post-bid units are skipped unless includePostBid is set. The result is null when no
     * unit qualifies.
     */
    open fun getBestAdAvailable(
        includePostBid: Boolean,
        logs: Boolean,
    ): ABaseMediationAd? {
        val log: (String) -> Unit = { msg ->
            if (logs) {
                MediationUtils.log(LogLevel.DEBUG, msg)
            }
        }
        var bestAvailableAd: ABaseMediationAd? = null
        for (adUnit in adUnits) {
            if (adUnit.isReady && (!adUnit.isPostBidAdUnit || includePostBid)) {
                val adTypeName = adUnit.adUnitTypeName
                if (bestAvailableAd != null) {
                    if (!(adUnit.currentLoadedAdInfo.revenue > bestAvailableAd.currentLoadedAdInfo.revenue)) {
                        log(
                            "${adFormat} - Ad Handler - Comparing Available $adTypeName Ad - Standard AdUnitId: ${bestAvailableAd.adUnitId} - ${bestAvailableAd.currentLoadedAdInfo.revenue} > ${adUnit.adUnitId} - ${adUnit.currentLoadedAdInfo.revenue}"
                        )
                        continue
                    }
                    log(
                        "${adFormat} - Ad Handler - Comparing Available $adTypeName Ad - $adTypeName AdUnitId: ${adUnit.adUnitId} - ${adUnit.currentLoadedAdInfo.revenue} > ${bestAvailableAd.adUnitId} - ${bestAvailableAd.currentLoadedAdInfo.revenue}"
                    )
                }
                bestAvailableAd = adUnit
            }
        }
        log(
            "${adFormat} - Ad Handler - Best Ad Available - ${bestAvailableAd?.adUnitTypeName ?: "Standard"} - AdUnitId: ${bestAvailableAd?.adUnitId ?: "No fill"} - Network: ${bestAvailableAd?.currentLoadedAdInfo?.networkName} - Revenue: ${bestAvailableAd?.currentLoadedAdInfo?.revenue ?: 0.0}"
        )
        return bestAvailableAd
    }

    fun sendCallback(event: () -> Unit) {
        scope.launch {
            event()
        }
    }

    fun singleTaskBlock(execute: () -> Unit) {
        singleTaskScope.launch {
            execute()
        }
    }

    /**
     * Marks this unit as reported and may end the session. The first load in a session sends
     * onAdLoaded at once, even while other units are still loading.
     */
    override fun onAdLoaded(adInfo: MediationAdInfo) {
        singleTaskBlock {
            if (!loading.get()) return@singleTaskBlock
            adUnitReady[adInfo.adUnitId] = true
            finishLoadingSession()
            if (!callbackPending.get()) return@singleTaskBlock
            callbackPending.set(false)
            sendCallback {
                adEventListener?.onAdLoaded(adInfo)
            }
        }
    }

    /**
     * Sends a failure only when every unit has reported and no earlier load in the session used up
     * callbackPending. It forwards the info and error of the last unit to fail. For example, with
     * units A, B and C: A fails, B loads and sends the callback, then C fails and nothing is sent.
     */
    override fun onAdLoadFailed(adInfo: MediationAdInfo, error: String) {
        singleTaskBlock {
            if (!loading.get()) return@singleTaskBlock
            adUnitReady[adInfo.adUnitId] = true
            finishLoadingSession()

            // A unit with no entry in adUnitReady counts as not yet reported.
            var allReported = true
            for (unit in adUnits) {
                val reported = adUnitReady[unit.adUnitId] ?: false
                if (!reported) {
                    allReported = false
                    break
                }
            }

            if (!allReported) return@singleTaskBlock
            if (!callbackPending.get()) return@singleTaskBlock
            callbackPending.set(false)
            sendCallback {
                adEventListener?.onAdLoadFailed(adInfo, error)
            }
        }
    }

    /**
     * Must run before the units are asked to load, so the reports they send count against a
     * cleared map.
     */
    private fun startLoadingSession() {
        adUnitReady.clear()
        loading.set(true)
        callbackPending.set(true)
        MediationUtils.log(LogLevel.DEBUG, "${adFormat} - Ad Handler - Start loading session")
    }

    /**
     * Ends the session only once every current unit id has an entry in adUnitReady. With an empty
     * unit list it ends at once.
     */
    private fun finishLoadingSession() {
        var shouldFinish = true
        for (unit in adUnits) {
            val reported = adUnitReady[unit.adUnitId] ?: false
            if (!reported) {
                shouldFinish = false
                break
            }
        }

        if (!shouldFinish) return
        MediationUtils.log(
            LogLevel.DEBUG,
            "${adFormat} - Ad Handler - Finishing loading session - SessionId: $loading"
        )
        loading.set(false)
    }

    /**
     * Leaves out post-bid units and does no logging. It gives 0.0 when nothing is ready.
     */
    internal fun getBestAvailableStandardAdRevenue(): Double =
        getBestAdAvailable(false, false)?.currentLoadedAdInfo?.revenue ?: 0.0

    /**
     * Includes post-bid units and logs the comparison on every read.
     */
    final override val bestAdValue: Double get() = getBestAdAvailable(true, true)?.currentLoadedAdInfo?.revenue ?: 0.0

    /**
     * True if at least one unit is ready.
     */
    final override val isReady: Boolean get() {
        if (adUnits.isEmpty()) {
            return false
        }
        for (unit in adUnits) {
            if (unit.isReady) {
                return true
            }
        }
        return false
    }

    override val isShowing: Boolean get() {
        if (adUnits.isEmpty()) {
            return false
        }
        for (unit in adUnits) {
            if (unit.isShowing) {
                return true
            }
        }
        return false
    }

    /**
     * Reflects only the session flag, not the load state of each unit.
     */
    override val isLoading: Boolean get() = loading.get()

    /**
     * If any unit is not ready, a session starts and every unit is asked to load with default
     * AdLoadParameters, including units that are already ready. If all units are ready, the best
     * one is reported as loaded at once. With no units, neither branch sends a callback.
     */
    override fun loadAd(loadParameters: AAdLoadParameters) {
        singleTaskBlock {
            if (!canLoadAd()) return@singleTaskBlock

            for (unit in adUnits) {
                if (!unit.isReady) {
                    startLoadingSession()
                    for (adUnit in adUnits) {
                        MediationUtils.log(
                            LogLevel.DEBUG,
                            "${adFormat} - Ad Handler - Load Ad Enqueued - ${adUnit.adUnitTypeName} - AdUnitId: ${adUnit.adUnitId}"
                        )
                        adUnit.loadAd(AdLoadParameters())
                    }
                    return@singleTaskBlock
                }
            }
            MediationUtils.log(
                LogLevel.DEBUG,
                "${adFormat} - Ad Handler - All Ads are ready - Loading session hasn't started."
            )

            getBestAdAvailable(
                includePostBid = true,
                logs = true
            )?.let {
                sendCallback {
                    adEventListener?.onAdLoaded(it.currentLoadedAdInfo)
                }
            }
        }
    }

    /**
     * Runs its checks in order: session already running, SDK not initialised, no ids, then an ad
     * showing. Every rejection except the first sends a failure callback. During a session whose
     * callback has already gone out, it reports the current best ad again instead.
     */
    fun canLoadAd(): Boolean {
        if (loading.get()) {
            MediationUtils.log(
                LogLevel.DEBUG,
                "${adFormat} - Ad Handler - The loading is already running"
            )
            if (!callbackPending.get()) {
                getBestAdAvailable(
                    includePostBid = true,
                    logs = false
                )?.let {
                    sendCallback {
                        adEventListener?.onAdLoaded(it.currentLoadedAdInfo)
                    }
                }
            }
            return false
        }

        if (!MAdsSDK.isInitialized()) {
            sendCallback {
                adEventListener?.onAdLoadFailed(
                    MediationAdInfo(),
                    "${adFormat} - Ad Handler - The MAds SDK has been not initialized."
                )
            }
            return false
        }

        val adUnitIds = allAdUnitIds
        if (adUnitIds.isEmpty()) {
            sendCallback {
                adEventListener?.onAdLoadFailed(
                    MediationAdInfo(),
                    "${adFormat} - Ad Handler - The MAds SDK has been initialized with no AdUnitIds."
                )
            }
            return false
        }

        // Building the units here lets the isShowing check below see the newly created units.
        prepareAdUnits(adUnitIds)

        if (isShowing) {
            sendCallback {
                adEventListener?.onAdLoadFailed(
                    MediationAdInfo(),
                    "${adFormat} - Ad Handler - The load Ad can't start while there is an Ad being shown."
                )
            }
            return false
        }

        return true
    }

    /**
     * The event callbacks below forward unit events to the listener on the main thread unchanged.
     */
    final override fun onAdImpressionRegistered(
        adInfo: MediationAdInfo,
        impressionData: ImpressionData,
        entryPointId: String,
    ) {
        sendCallback {
            adEventListener?.onAdImpressionRegistered(adInfo, impressionData, entryPointId)
        }
    }

    final override fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            adEventListener?.onAdClicked(adInfo, entryPointId)
        }
    }

    final override fun onAdShown(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            adEventListener?.onAdShown(adInfo, entryPointId)
        }
    }

    final override fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String) {
        sendCallback {
            adEventListener?.onAdDismissed(adInfo, entryPointId)
        }
    }

    final override fun onAdShowFailed(
        adInfo: MediationAdInfo,
        error: String,
        entryPointId: String,
    ) {
        sendCallback {
            adEventListener?.onAdShowFailed(adInfo, error, entryPointId)
        }
    }

    /**
     * If a unit is already showing, a request from the same entry point is ignored silently, and
     * one from a different entry point gets onAdShowFailed. Otherwise the best ad, post-bid
     * included, is shown, or a failure is reported when none is ready.
     */
    override fun showAd(showParameters: AdShowParameters) {
        singleTaskBlock {
            for (unit in adUnits) {
                if (unit.isShowing) {
                    if (unit.currentEntryPointId != showParameters.entryPointId) {
                        onAdShowFailed(
                            MediationAdInfo(),
                            "Ad Handler - Unable to Show an Ad while showing another",
                            showParameters.entryPointId
                        )
                    }
                    return@singleTaskBlock
                }
            }

            MediationUtils.log(
                LogLevel.DEBUG,
                "${adFormat} - Ad Handler - Showing the Best Ad available"
            )

            getBestAdAvailable(
                includePostBid = true,
                logs = true
            )?.let { bestAdAvailable ->
                bestAdAvailable.showAd(showParameters)
            } ?: onAdShowFailed(
                MediationAdInfo(),
                "Ad Handler - No Ad Available to show",
                showParameters.entryPointId
            )
        }
    }

    /**
     * Destroys only the units that are not ready, so loaded ads stay available to show.
     */
    override fun destroyAd() {
        singleTaskBlock {
            for (unit in adUnits) {
                if (!unit.isReady) {
                    unit.destroyAd()
                }
            }
        }
    }

    /**
     * Clears the session flags before the units are destroyed, so any reports they send afterwards
     * are ignored by onAdLoaded and onAdLoadFailed.
     */
    final override fun release() {
        singleTaskBlock {
            MediationUtils.log(
                LogLevel.DEBUG,
                "${adFormat} - Ad Handler - Releasing All AdHandler Resources"
            )

            loading.set(false)
            callbackPending.set(false)
            adUnitReady.clear()
            adEventListener = null

            for (unit in adUnits) {
                unit.destroyAd()
            }

            resetAdUnits()
        }
    }

    /**
     * Does nothing when units already exist. It also does nothing when there is no mediation
     * manager, which leaves the list empty.
     */
    fun prepareAdUnits(allAdUnitIds: List<String>) {
        if (adUnits.isEmpty()) {
            MediationInitializer.mediationManager?.let {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "${adFormat} - Ad Handler - Preparing AdUnitIds"
                )
                resetAdUnits()
                for (adUnitId in allAdUnitIds) {
                    addAdUnit(
                        getAdUnitInternal(it, adUnitId)
                    )
                }
            }
        }
    }

    /**
     * Clears postBidAdUnit together with the list so that it never points to a removed unit.
     */
    open fun resetAdUnits() {
        adUnits.clear()
        postBidAdUnit = null
    }
}
