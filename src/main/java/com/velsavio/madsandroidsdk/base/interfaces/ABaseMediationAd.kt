/*
 * Runs one ad unit through load, show and destroy, and leaves each network's own calls to
 * subclasses. loadAd queues for a load slot, and startLoad checks canStartLoading, moves the ad to
 * Loading through startLoading and runs loadAdInternal off the lock: backoff, timeout timer,
 * preload, then mediationLoadAd. The subclass answers with onAdLoaded or onAdLoadFailed; both
 * accept only a Loading ad, stop the timer and end in notifyAdLoaded or notifyAdLoadFailed, which
 * give back the format's slot. showAd moves a Ready ad to Displaying, and onAdShown, onAdDismissed
 * and onAdShowFailed finish the show. adCurrentState is the state every step reads, and most
 * changes to it happen under the instance lock.
 */
package com.velsavio.madsandroidsdk.base.interfaces

import android.app.Activity
import android.content.Context
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.features.BaseAdLoadQueue
import com.velsavio.madsandroidsdk.base.features.BaseAdPostBidHandler
import com.velsavio.madsandroidsdk.base.features.BaseAdRetryHandler
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.config.FirstEcpmStore
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.events.helper.DatadogEventBuilder
import com.velsavio.madsandroidsdk.events.helper.LoadFailureReporter
import com.velsavio.madsandroidsdk.events.helper.LoadStartReporter
import com.velsavio.madsandroidsdk.events.helper.LoadSuccessReporter
import com.velsavio.madsandroidsdk.events.helper.ShowFailureReporter
import com.velsavio.madsandroidsdk.events.helper.ShowSuccessReporter
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AAdShowParameters
import com.velsavio.madsandroidsdk.parameters.AdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Base class for all Ad types in this Library. Implements the standard workflow of an Ad Load/Show operation.
 *
 * Note: The methods that were marked as @Synchronized will, very likely make use of a
 * synchronized block and synchronize the entire Instance Object when the method is called, that means all
 * Instance methods will be synchronized until the method concludes.
 *
 * @property loadJob The Job of the running AdLoad Coroutine.
 */
abstract class ABaseMediationAd(
    val adUnitId: String,
    listener: IMediationAdEventListener
) {
    /** States of an ad through its load, show and destroy workflow. */
    enum class AdState { Created, Loading, Ready, Displaying, Displayed, Hidden, Dismissed, Failed }

    /**
     * Keys the load queue slot, the post-bid config lookup and the shared first-eCPM flag.
     */
    abstract val adFormat: AdFormat

    /** The mediation manager that built this ad. */
    abstract val mediationManager: AMediationManager

    /** Whether the mediation's own ad object holds a loaded ad. */
    abstract val isMediationAdReady: Boolean

    /**
     * Load results reach it on coroutineIO. Click, impression, shown, dismissed and show-failed
     * calls run on the thread that reported them.
     */
    protected val adEventListener: IMediationAdEventListener = listener

    /**
     * The usual path is Created, Loading, Ready, Displaying, Displayed, Dismissed. A failed load
     * or show goes to Failed, and destroyAd returns the ad to Created from any state.
     */
    var adCurrentState: AdState = AdState.Created
    val currentState: AdState get() = adCurrentState
    val isLoading: Boolean get() = currentState == AdState.Loading
    val isShowing: Boolean get() = currentState == AdState.Displaying || currentState == AdState.Displayed
    /**
     * Needs both this class's state and the network object's own flag, so a Ready ad whose network
     * object reports no loaded ad still counts as not ready.
     */
    private val isReadyInternal: Boolean get() = currentState == AdState.Ready && isMediationAdReady

    /**
     * Empty until startLoading gives each load, retries included, a fresh UUID; destroyAd empties
     * it again.
     */
    var requestId: String = ""
    var currentLoadParams: AAdLoadParameters? = null
    var currentShowParams: AAdShowParameters? = null
    /**
     * Replaced by the info each callback brings. showAd and its failure reports use it, so they
     * name the network of the last callback.
     */
    var currentLoadedAdInfo: MediationAdInfo = MediationAdInfo(adUnitId)
    /**
     * Empty until a show sets currentShowParams; startLoading and destroyAd clear it again.
     */
    val currentEntryPointId: String get() = currentShowParams?.entryPointId ?: ""

    /** The ad unit is the format's post-bid unit when the config names it so. */
    val isPostBidAdUnit: Boolean = Configs.postBidAdUnitId[adFormat] == adUnitId
    /**
     * Null for standard units, so each postBidHandler?. call below does nothing for them.
     */
    internal val postBidHandler: BaseAdPostBidHandler? = if (isPostBidAdUnit) BaseAdPostBidHandler(this) else null
    private val retryHandler = BaseAdRetryHandler(this)
    val adUnitTypeName: String get() = postBidHandler?.adUnitTypeName ?: "Standard"

    /** The revenue floor of a post-bid load, handed to the mediation as it is set. */
    var postBidFloor: Double = 0.0
        set(value) {
            field = value
            // Each new floor is handed to the network right away; the base hook ignores it.
            mediationSetPostBidFloorFromRevenue(value)
        }

    /**
     * Each scope has its own SupervisorJob, so a failing coroutine does not cancel the others in
     * that scope.
     */
    protected val coroutineIO = CoroutineScope(SupervisorJob() + Dispatchers.IO + ABaseMediationAdExceptionHandler(this))
    protected val coroutineMain = CoroutineScope(SupervisorJob() + Dispatchers.Main + ABaseMediationAdExceptionHandler(this))
    protected var job: Job? = null
    /**
     * Timeout timer of the current load; null when none is set.
     */
    private var loadTimer: Timer? = null

    /**
     * The coroutine running this load. The timeout and destroyAd cancel it, and a load result
     * clears it.
     */
    private var loadJob: Job? = null

    /** Lets subclasses report a load that failed before reaching the mediation. */
    protected fun internalOnAdLoadFailed(adInfo: MediationAdInfo, withRetry: Boolean, error: String?, loadParameters: AAdLoadParameters?) =
        notifyAdLoadFailed(adInfo, withRetry, error, loadParameters)

    /**
     * Notify the listener that load failed and handle any needed internal states.
     */
    @Synchronized
    private fun notifyAdLoadFailed(adInfo: MediationAdInfo, withRetry: Boolean, error: String?, loadParameters: AAdLoadParameters? = currentLoadParams) {
        // Handles both adapter failures, which come through onAdLoadFailed with retry, and
        // refusals from canStartLoading, startLoad or destroyAd, which come without retry. It
        // never changes adCurrentState, so after a refusal the ad keeps the state it had.
        MediationUtils.logFromMessages(
            LogLevel.WARN,
            LogMessages.ONADLOADFAILED,
            adFormat.name,
            getCompleteAdUnitIdInfoForLog(adInfo),
            adInfo.requestId,
            error ?: " No Ad returned from the mediation."
        )

        // Retry is used only for a missing context and for adapter failures. Failed preconditions
        // such as no initialisation, an empty id, showing, or a bad floor do not retry.
        if (withRetry) {
            // A load that failed before startLoading stored its parameters, such as one with no
            // context, passes them in, so the retry counts on from them.
            val retryParameters = loadParameters ?: AdLoadParameters()
            retryHandler.loadAdRetry(retryParameters)
        }

        // Every way out of startLoad must release the load slot for this format, or later loads of
        // the format wait forever.
        BaseAdLoadQueue.releaseLoadProcess(adFormat)
        // While a retry is on its way the listener is told only if this ad says so.
        if (!withRetry || sendLoadFailCallback(loadParameters ?: AdLoadParameters())) coroutineIO.launch {
            adEventListener.onAdLoadFailed(
                adInfo,
                error ?: "Unable to load the Ad - No given error from mediation."
            )
        }
    }

    /**
     * Perform load ad operation on the mediation and handle any needed internal states beforehand.
     */
    @Synchronized
    private fun startLoad(loadParameters: AAdLoadParameters) {
        // Runs on coroutineIO once the queue hands out a slot. A refusal has already been reported
        // and the slot given back, so this only returns.
        if (!canStartLoading(loadParameters)) return

        // The context is read once and passed to the load job, so the job uses the context present
        // at this moment.
        val loadContext = MediationUtils.context
        if (loadContext == null) {
            // A missing context retries, unlike the refusals in canStartLoading. The state is
            // unchanged, because startLoading has not run yet.
            notifyAdLoadFailed(MediationAdInfo(this), true, " Context not available", loadParameters)
            return
        }

        // From here on the ad is Loading, so the timeout and the adapter's callbacks can end this
        // load.
        startLoading(loadParameters)

        // Loading runs off the lock. The slot taken in loadAd stays held until onAdLoaded or
        // onAdLoadFailed ends in notifyAdLoaded or notifyAdLoadFailed, which release it.
        loadJob = coroutineIO.launch {
            loadAdTask(loadParameters, loadContext)
        }
    }

    /**
     * Single entry point for a load; the work is done in loadAdInternal.
     */
    internal suspend inline fun loadAdTask(parameters: AAdLoadParameters, context: Context) {
        loadAdInternal(parameters, context)
    }

    internal suspend inline fun loadAdInternal(parameters: AAdLoadParameters, context: Context) {
        // A retry waits first: retryCounter 2 waits the backoff for attempt 2 before anything
        // else, while a first load with counter 0 goes straight on.
        delayLoadRetry(parameters)
        // The timer starts only after delayLoadRetry returns, so any retry wait does not count
        // toward the timeout.
        setAdLoadTimer(Configs.getLoadAdTimeout(adUnitId))
        // Preload finishes before the network request, so the post-bid handler has worked out this
        // attempt's floor first.
        preload(parameters)
        mediationLoadAd(context, parameters)
    }

    /**
     * Checks that a load may start; each refusal is reported through notifyAdLoadFailed or
     * notifyAdLoaded.
     */
    @Synchronized
    protected fun canStartLoading(loadParameters: AAdLoadParameters): Boolean {
        // The checks run in a fixed order and the first match wins: not initialised, empty id,
        // already loading, showing, already ready, bad post-bid floor. An ad that is Ready and
        // also has a bad floor is therefore reported as loaded, because the ready check comes
        // first.
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.LOADAD, adFormat.name, getCompleteAdUnitIdInfoForLog(MediationAdInfo(this)))
        // Retry attempts are logged only for standard ad units, since the limit shown comes from
        // the standard retry limit.
        if (loadParameters.retryCounter > 0 && !isPostBidAdUnit) {
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Loading Retry - AdUnitId: $adUnitId - Attempt: ${loadParameters.retryCounter} - Limit: ${Configs.getStandardAdUnitRetryLimit(adUnitId)}")
        }

        // These refusals leave adCurrentState as it was and go through notifyAdLoadFailed without
        // retry, which also gives back the slot this load was granted.
        if (!mediationManager.isInitialized()) {
            notifyAdLoadFailed(MediationAdInfo(this), false, " The Mediation is not initialised yet")
            return false
        }

        if (adUnitId.isEmpty()) {
            notifyAdLoadFailed(MediationAdInfo(this), false, " Invalid AdUnitId")
            return false
        }

        if (isLoading) {
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Loading - Already loading an Ad. Current State: $currentState")
            // A second load while one is running only gives its slot back and notifies nothing;
            // the running load still reports to the listener.
            BaseAdLoadQueue.releaseLoadProcess(adFormat)
            return false
        }

        if (isShowing) {
            notifyAdLoadFailed(
                MediationAdInfo(this),
                false,
                " The Mediation can't load a new ad while it is still showing another"
            )
            return false
        }

        // An ad that is already loaded is reported as loaded again with its existing info, and no
        // new request is made.
        if (isReadyInternal) {
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Loading - Ad already ready to show - IsReady: ${isReadyInternal}")
            // notifyAdLoaded gives back this load's slot and calls the listener's onAdLoaded a
            // second time for the load that already finished.
            notifyAdLoaded(currentLoadedAdInfo)
            return false
        }

        // Compared with false, so a standard unit, whose handler is null, passes.
        if (postBidHandler?.isPostBidValidFloor == false) {
            notifyAdLoadFailed(MediationAdInfo(this), false, " Invalid Post-Bid Revenue Floor - Value: ${postBidHandler?.postBidBaseRevenueFloor}")
            return false
        }
        return true
    }

    /**
     * Moves the ad to Loading with a new request id and sends the load started event.
     */
    @Synchronized
    protected fun startLoading(loadParameters: AAdLoadParameters) {
        // State and request data are set before the timer and the job start, so callbacks from
        // this load pass the Loading check.
        adCurrentState = AdState.Loading
        // Every load, retries included, gets a new id.
        requestId = UUID.randomUUID().toString()
        currentLoadParams = loadParameters
        // A new info built from this ad replaces the one from the previous load.
        currentLoadedAdInfo = MediationAdInfo(this)
        // With no show parameters, currentEntryPointId is empty until the next show.
        currentShowParams = null

        // Send the load started event
        if (DatadogEventBuilder.isSampleEnabled()) {
            DatadogEventBuilder.scope.value.launch {
                LoadStartReporter(this@ABaseMediationAd).report()
            }
        }
    }

    /**
     * Starts the load timeout timer of this load.
     */
    @Synchronized
    fun setAdLoadTimer(timeout: Long) {
        // Any earlier timer is cancelled first, so at most one timeout is waiting for each ad.
        resetLoadTimer()
        // Timer(true) uses a daemon thread, so a waiting timeout does not keep the process alive;
        // the task fires once, timeout ms from now.
        loadTimer = Timer(true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // The timed-out load is cancelled first, as onAdLoadFailed clears loadJob and
                    // may start a retry. Going through onAdLoadFailed gives the timeout the same
                    // Loading check, Failed state and retry as an adapter failure.
                    loadJob?.cancel()
                    loadJob = null
                    // onAdLoadFailed is synchronized and checks for Loading, so when a real result
                    // wins the race with the timeout, this call does nothing.
                    onAdLoadFailed(MediationAdInfo(this@ABaseMediationAd), " The adapter failed due to load timeout")
                }
            }, timeout)
        }
    }

    /**
     * Stops the load timeout timer.
     */
    @Synchronized
    open fun resetLoadTimer() {
        // Cancelling a Timer also drops its scheduled task, so a load that was stopped never times
        // out later.
        loadTimer?.cancel()
        loadTimer = null
    }

    /**
     * Waits before a retry, longer with each attempt, and returns the time waited in ms.
     */
    suspend fun delayLoadRetry(loadParameters: AAdLoadParameters): Long {
        // The first attempt, or a counter below 1, returns 0 without suspending.
        if (loadParameters.retryCounter <= 0) return 0L
        val delayTime = MediationUtils.calculateExponentialBackoffDelay(loadParameters.retryCounter)
        delay(delayTime)
        return delayTime
    }

    /**
     * Whether a failed load is passed on to the listener.
     */
    open fun sendLoadFailCallback(loadParameters: AAdLoadParameters): Boolean = true

    /**
     * The ad unit id, for the log lines.
     */
    fun getCompleteAdUnitIdInfoForLog(adInfo: MediationAdInfo): String = "AdUnitId: ${adInfo.adUnitId}"

    /**
     * Destroy the Ad Instance by setting many internal variables to default state and then call the specific
     * mediation Ad destroyer method in its adapter.
     */
    @Synchronized
    open fun destroyAd() {
        // A load still running ends as failed, which releases its load slot and tells the listener.
        if (isLoading) notifyAdLoadFailed(MediationAdInfo(this), false, " The ad was destroyed while loading")
        // Moving to Created first makes adapter callbacks that arrive after destroy fail the
        // Loading and Displaying checks.
        adCurrentState = AdState.Created
        // The timer and job are stopped after the state change, so a timeout that fires now waits
        // for the lock, finds Created and is dropped.
        resetLoadTimer()
        loadJob?.cancel()
        loadJob = null
        // Logged before the info is reset below, so the line names the network of the ad being
        // destroyed.
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.DESTROYAD, adFormat.name, getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo), currentLoadedAdInfo.networkName)
        requestId = ""
        currentLoadParams = null
        currentShowParams = null
        // Resets to an info built from the ad unit id alone, with no request or network data.
        currentLoadedAdInfo = MediationAdInfo(adUnitId)
        // The network object is released on coroutineIO, apart from this lock, so destroyAd
        // returns before mediationDestroyAd has run.
        coroutineIO.launch {
            mediationDestroyAd()
        }
    }

    /**
     * Return the internal "isReady" to decide if it can call the "show" method into the mediation Ad.
     */
    open val isReady: Boolean get() {
        // Same test as isReadyInternal, but it logs every query; the internal checks call
        // isReadyInternal, which does not log.
        val ready = isReadyInternal
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - IsReady: $ready")
        return ready
    }

    /**
     * Queue the internal Load Ad Task until a Load slot is available.
     */
    @Synchronized
    open fun loadAd(loadParameters: AAdLoadParameters) {
        // Returns at once, and the load runs later. Even a load that canStartLoading will refuse
        // is queued first, which is why each refusal gives back a slot.
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Waiting - Load waiting for an available Load slot - AdUnitId: $adUnitId")
        // startLoad runs only once the queue hands out a slot. highPriority decides where in the
        // queue this load waits.
        BaseAdLoadQueue.enqueueLoadProcess(adFormat, loadParameters.highPriority) {
            // The queue's callback only launches; startLoad then takes this ad's lock on an IO
            // thread.
            coroutineIO.launch {
                startLoad(loadParameters)
            }
        }
    }

    /**
     * Send ad clicked consequences.
     */
    fun onAdClicked(adInfo: MediationAdInfo) {
        // Not synchronized and changes no state: a click is passed on in any state, with the
        // current entry point, which is empty if no show was set.
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADCLICKED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.requestId, adInfo.networkName, currentEntryPointId)

        adEventListener.onAdClicked(adInfo, currentEntryPointId)
    }

    /**
     * Send ad dismissed consequences.
     */
    @Synchronized
    open fun onAdDismissed(adInfo: MediationAdInfo) {
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADDISMISSED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.requestId, adInfo.networkName, currentEntryPointId)
        // Dismissed makes isShowing false, so a new load or show is allowed. isReadyInternal is
        // false too, so the ad must load again before it can show again.
        adCurrentState = AdState.Dismissed

        adEventListener.onAdDismissed(adInfo, currentEntryPointId)
    }

    /**
     * Send ad impression consequences.
     */
    fun onAdImpressionRegistered(adInfo: MediationAdInfo, currency: String, revenue: Double) {
        // Accepted in any state and without the lock; it updates revenue but never adCurrentState.
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADIMPRESSIONREGISTERED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.requestId, adInfo.networkName, "$currency $revenue", currentEntryPointId)
        // Revenue is written to both infos, so later events built from currentLoadedAdInfo carry
        // the impression revenue.
        currentLoadedAdInfo.revenue = revenue
        adInfo.revenue = revenue
        val impressionData = ImpressionData(currency, revenue)

        adEventListener.onAdImpressionRegistered(adInfo, impressionData, currentEntryPointId)

        val ecpm = MediationUtils.convertRevenueToECPM(revenue)
        // Only the first positive eCPM per ad format is registered. The flag lives on the shared
        // adFormat and is set before the launch, so later impressions skip it.
        if (!adFormat.firstECPMTracked && !(ecpm <= 0.0)) {
            adFormat.firstECPMTracked = true
            // Runs on its own new scope, not this ad's coroutineIO.
            CoroutineScope(Dispatchers.IO).launch {
                FirstEcpmStore.registerEcpm(adFormat, ecpm)
            }
        }
    }

    /**
     * Method to send Ad loaded failed consequences.
     */
    @Synchronized
    open fun onAdLoadFailed(adInfo: MediationAdInfo, error: String?) {
        // Only a load still in progress may fail. A late adapter callback after a timeout or
        // destroyAd is dropped, so the slot is never released twice and the listener hears of the
        // failure once.
        if (currentState != AdState.Loading) {
            return
        }
        // Failed rather than Created, but canStartLoading refuses neither, so the retry or the app
        // may load again.
        adCurrentState = AdState.Failed
        resetLoadTimer()
        loadJob = null
        // Keeps the adapter's info, so the failure event and the listener name the network that
        // failed.
        currentLoadedAdInfo = adInfo

        // Send the load failed event
        if (DatadogEventBuilder.isSampleEnabled()) {
            DatadogEventBuilder.scope.value.launch {
                LoadFailureReporter(this@ABaseMediationAd).report()
            }
        }

        // Always asks for a retry; notifyAdLoadFailed then uses sendLoadFailCallback to decide
        // whether the app hears of this failure now.
        notifyAdLoadFailed(adInfo, true, error)
    }

    /**
     * Method to send Ad loaded consequences.
     */
    @Synchronized
    open fun onAdLoaded(adInfo: MediationAdInfo) {
        // Same guard as onAdLoadFailed: an adapter that reports success after the timeout already
        // failed the load is ignored.
        if (currentState != AdState.Loading) {
            return
        }
        // Ready, together with the network's own flag, makes isReady true and lets showAd go
        // ahead.
        adCurrentState = AdState.Ready
        resetLoadTimer()
        loadJob = null
        currentLoadedAdInfo = adInfo

        // Send the loaded event
        if (DatadogEventBuilder.isSampleEnabled()) {
            DatadogEventBuilder.scope.value.launch {
                LoadSuccessReporter(this@ABaseMediationAd).report()
            }
        }

        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADLOADED, adFormat.name, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.requestId, adInfo.networkName, adInfo.revenue.toString())

        notifyAdLoaded(adInfo)
    }

    /**
     * Send Ad Show failed consequences.
     */
    @Synchronized
    open fun onAdShowFailed(adInfo: MediationAdInfo, error: String?, entryPointId: String? = null) {
        // Unlike load and shown callbacks, a show failure is accepted in any state and always
        // moves the ad to Failed.
        MediationUtils.logFromMessages(LogLevel.WARN, LogMessages.ONADSHOWFAILED, adFormat.name, adUnitTypeName, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.requestId, adInfo.networkName, error ?: "", currentEntryPointId)
        adCurrentState = AdState.Failed
        // The info from the failure replaces the loaded one, so a later show report names this
        // network.
        currentLoadedAdInfo = adInfo

        // Send the show failed event
        if (DatadogEventBuilder.isSampleEnabled()) {
            DatadogEventBuilder.scope.value.launch {
                ShowFailureReporter(this@ABaseMediationAd).report()
            }
        }

        // An id passed in wins over the stored one. showAd passes its own because
        // currentShowParams is set only after the ready check, so currentEntryPointId would still
        // be empty or belong to the last show.
        adEventListener.onAdShowFailed(adInfo, error ?: "Unable to show the Ad - No given error from mediation.", entryPointId ?: currentEntryPointId)
    }

    /**
     * Send Ad shown consequences.
     */
    @Synchronized
    open fun onAdShown(adInfo: MediationAdInfo) {
        // Only a show in progress may be marked shown. Moving to Displayed makes repeated shown
        // callbacks no-ops.
        if (currentState != AdState.Displaying) {
            return
        }
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADSHOWN, adFormat.name, adUnitTypeName, getCompleteAdUnitIdInfoForLog(adInfo), adInfo.requestId, adInfo.networkName, currentEntryPointId)
        adCurrentState = AdState.Displayed
        // Keeps the info from the shown callback for the dismiss and impression reports that
        // follow.
        currentLoadedAdInfo = adInfo

        // Send the shown event
        if (DatadogEventBuilder.isSampleEnabled()) {
            DatadogEventBuilder.scope.value.launch {
                ShowSuccessReporter(this@ABaseMediationAd).report()
            }
        }

        // Runs under the lock, after the state is Displayed.
        adEventListener.onAdShown(adInfo, currentEntryPointId)
    }

    /**
     * Things that must be done before the Ad is loaded into the adapter can go here.
     */
    open suspend fun preload(loadParameters: AAdLoadParameters) {
        // The post-bid floor is worked out from retryCounter, so each retry can load against a
        // different floor.
        postBidHandler?.calculatePostBidRevenueFloor(loadParameters.retryCounter)
    }

    /** Loads an ad into the mediation's own ad object. */
    abstract suspend fun mediationLoadAd(context: Context, loadParameters: AAdLoadParameters)

    /** Shows the mediation's loaded ad in the activity. */
    abstract suspend fun mediationShowAd(activity: Activity, showParameters: AdShowParameters)

    /** A full-screen ad needs an Activity: without one the show fails. */
    open suspend fun mediationShowAd(context: Context) = onAdShowFailed(currentLoadedAdInfo, " Activity not available")

    /** Releases the mediation's own ad object. */
    abstract suspend fun mediationDestroyAd()

    /** Hands the post-bid revenue floor to mediations that take one. */
    open fun mediationSetPostBidFloorFromRevenue(revenue: Double) {}

    /**
     * Checks whether the Ad can be shown and sets its state to `displaying` and then call the internal show.
     */
    @Synchronized
    open fun showAd(showParameters: AdShowParameters) {
        // Checks run in order: loading, already showing, not ready. Only after all three does the
        // state move to Displaying.
        MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.SHOWAD, adFormat.name, adUnitTypeName, getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo), currentLoadedAdInfo.networkName)
        val entryPointId = showParameters.entryPointId

        // While loading, only the listener is told, and the state is left alone so the running
        // load can finish.
        if (isLoading) {
            MediationUtils.logFromMessages(LogLevel.DEBUG, LogMessages.ONADSHOWFAILED, adFormat.name, adUnitTypeName, getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo), requestId, currentLoadedAdInfo.networkName, " The ad is not ready to be displayed", entryPointId)
            adEventListener.onAdShowFailed(
                currentLoadedAdInfo,
                " The ad is not ready to be displayed",
                entryPointId
            )
            return
        }

        if (isShowing) {
            // A repeated show from the same entry point is ignored. A show from another entry
            // point is reported as failed to that entry point.
            if (currentEntryPointId != entryPointId) {
                adEventListener.onAdShowFailed(
                    currentLoadedAdInfo,
                    " The ad is already being displayed.",
                    entryPointId
                )
                return
            }
            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Showing - The ad is already being displayed.")
            return
        }

        // Going through onAdShowFailed also sets Failed and sends the show-failed event, unlike
        // the loading and showing branches.
        if (!isReadyInternal) {
            onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed", entryPointId)
            return
        }

        // Set under the lock before the network call starts, so the network's onAdShown always
        // finds Displaying.
        adCurrentState = AdState.Displaying
        // From here, currentEntryPointId gives this show's id to the click, shown and dismiss
        // callbacks.
        currentShowParams = showParameters
        // The kind of show depends on the type of MediationUtils.context at this moment.
        val showContext = MediationUtils.context
        if (showContext != null) {
            // An Activity context gets the show parameters and runs on the IO scope. Any other
            // context uses the overload without parameters on the main scope.
            if (showContext is Activity) {
                coroutineIO.launch {
                    mediationShowAd(showContext, showParameters)
                }
            } else {
                coroutineMain.launch {
                    // Unless a subclass overrides it, this overload fails the show with " Activity
                    // not available", so a context that is not an Activity ends in Failed.
                    mediationShowAd(showContext)
                }
            }
        } else {
            // Displaying was already set, and onAdShowFailed moves it on to Failed.
            onAdShowFailed(currentLoadedAdInfo, " Context not available", entryPointId)
        }
    }

    /**
     * Send a redirected call to listener to notify that the Ad load was successful and do any internal handling
     * that has to be done beforehand here.
     */
    @Synchronized
    private fun notifyAdLoaded(adInfo: MediationAdInfo) {
        // The post-bid floor is refreshed before the slot is released, so the next queued load
        // sees the new floor.
        BaseAdPostBidHandler.refreshPostBidAdUnitBaseRevenueFloor(this)
        BaseAdLoadQueue.releaseLoadProcess(adFormat)
        // Like the failure path, the listener is called on coroutineIO rather than under this
        // lock.
        coroutineIO.launch {
            adEventListener.onAdLoaded(adInfo)
        }
    }

    /** Lets subclasses report an ad that was already loaded. */
    protected fun internalOnAdLoaded(adInfo: MediationAdInfo) = notifyAdLoaded(adInfo)
}
