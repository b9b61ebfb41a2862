package com.velsavio.madsandroidsdk.base.interfaces

import android.app.Activity
import android.content.Context
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import com.velsavio.madsandroidsdk.ViewResourceIds
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.MediationAdInfo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.events.helper.BannerResizedEvent
import com.velsavio.madsandroidsdk.events.helper.DatadogEventBuilder
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters
import com.velsavio.madsandroidsdk.parameters.AdShowParameters
import com.velsavio.madsandroidsdk.parameters.BannerLoadParameters
import com.velsavio.madsandroidsdk.parameters.BannerShowParameters
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType
import com.velsavio.madsandroidsdk.utils.BannerUtils
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Public abstract class to be implemented by partners, to use as a Base Class for Banners (and any other AdFormats that show to the user in a View).
 */
abstract class ABaseMediationAdBanner(
    adUnitId: String,
    bannerAdEventListener: IMediationAdBannerEventListener
) : ABaseMediationAd(adUnitId, bannerAdEventListener), IBaseMediationAdBanner {

    /** Event listener */
    protected val eventListener: IMediationAdBannerEventListener = bannerAdEventListener

    /** Weak Reference to the Banner View Container.  */
    @Suppress("LeakingThis")
    protected var bannerLayout: WeakReference<FrameLayout> = WeakReference(null)

    /**
     * The wrapper gets this id, so findViewById can find a wrapper left from an earlier load.
     * Full-screen formats get 0.
     */
    private val bannerViewId = when (adFormat) {
        AdFormat.Banner -> ViewResourceIds.banner_view
        AdFormat.MREC -> ViewResourceIds.mrec_view
        AdFormat.Interstitial, AdFormat.RewardedVideo -> 0
    }

    /** Signals that the banner is being reloaded while active, so it is kept hidden until it loads. */
    protected var reloadingEmptyBanner = false

    /**
     * Load paths pass false, so the partner ad survives a reload or retry. Only mediationDestroyAd
     * passes true.
     */
    private fun resetBannerView(callDestroy: Boolean) {
        // Remove any view with the banner id from the activity.
        MediationUtils.activity?.let { activity ->
            val bannerView = activity.findViewById<FrameLayout>(bannerViewId)
            if (bannerView != null) {
                (bannerView.parent as? ViewGroup)?.removeView(bannerView)
                // Emptying the old wrapper frees the partner view. A View can have only one
                // parent.
                bannerView.removeAllViews()
            }
        }

        // The partner view may sit in a parent other than the wrapper found by id.
        this.bannerView?.let { bannerView ->
            // Remove the bannerView from the bannerLayout if it is attached.
            (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        }

        // Detach the bannerLayout, if it is attached.
        bannerLayout.get()?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.removeAllViews()
        }
        // With the reference cleared, bannerSize is 0 x 0, isVisible is false and setVisible does
        // nothing until a new wrapper is created.
        bannerLayout = WeakReference(null)

        // destroys the ad if it is required.
        if (callDestroy) {
            destroyBannerAd()
        }
    }

    /** Abstract method called to destroy the ad. */
    abstract fun destroyBannerAd()

    /**
     * Get the calculated banner size in Pixels.
     * @param activity The Activity for the Ad
     * @return The Size ni Pixels.
     */
    abstract fun getCalculatedBannerSizeInPixels(activity: Activity, bannerLoadParameters: BannerLoadParameters): Size

    /**
     * Creates a View Wrapper, and returns it.
     * @param activity The Activity
     * @param bannerView The Banner
     * @param bannerLoadParameters The BannerLoadParameters
     * @return The View containing the banner.
     */
    protected fun createWrapperView(activity: Activity, bannerView: View, bannerLoadParameters: BannerLoadParameters): FrameLayout {
        // Check if the bannerView is already attached to the target activity, and if it is, remove it.
        val currentBannerView = activity.findViewById<FrameLayout>(bannerViewId)
        // A stale wrapper would carry the same id, so it is removed. Only one wrapper per format
        // is then found in the activity.
        if (currentBannerView != null) {
            // Remove the bannerView from the This.bannerLayout if it is attached.
            (currentBannerView.parent as? ViewGroup)?.removeView(currentBannerView)
            currentBannerView.removeAllViews()
        }

        // creates a new wrapper for the view.
        val wrapperView = FrameLayout(activity)

        // This needs to be weak, to prevent leaks.
        this.bannerLayout = WeakReference(wrapperView)

        // Set the default size for resizing.
        val defaultSize = if (bannerLoadParameters.bannerSizeType == BannerSizeType.STANDARD)
            // STANDARD uses the format's default size. Other size types ask the subclass for a
            // size in pixels.
            BannerUtils.getBannerDefaultSize(activity, adFormat).sizeInPixels
        else
            getCalculatedBannerSizeInPixels(activity, bannerLoadParameters)

        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Wrapper View - Setting View Size Type - Type: ${bannerLoadParameters.bannerSizeType}")

        // Apply the layout parameters to the view.
        val gravity = BannerPosition.getDefaultBannerPosition().gravity
        // The wrapper starts GONE with default gravity. applyViewParameters repositions it later,
        // and the show paths make it visible.
        wrapperView.apply {
            // Keep the ID by default of the banner, rather than the wrapper, to make it simpler to search for it.
            id = bannerViewId

            // set as hidden by default.
            visibility = View.GONE

            // set the layout params.
            layoutParams = LayoutParams(
                defaultSize.width,
                defaultSize.height,
                gravity
            )
        }
        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Wrapper View - Setting View Size (Width x Height) - Pixels: ${defaultSize.width} x ${defaultSize.height} - DPI: ${BannerUtils.pxToDp(defaultSize.width)} x ${BannerUtils.pxToDp(defaultSize.height)}")

        // assign the banner view to the wrapper view.
        wrapperView.addView(
            bannerView,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )
        // The returned wrapper is not yet attached. addViewToActivity attaches it.
        return wrapperView
    }

    /**
     * Applies view parameters to the Wrapper view.
     * @param activity The Activity
     * @param wrapperView The FrameLayout container.
     * @param bannerShowParameters The BannerShowParameters, for the offset, and position of the banner.
     */
    protected fun applyViewParameters(activity: Activity, wrapperView: View, bannerShowParameters: BannerShowParameters)
    {
        // Apply the banner position
        val bannerPosition = bannerShowParameters.bannerPosition
        // Gravity is set before the safe-inset offset, which depends on the position.
        BannerUtils.setViewPosition(wrapperView, bannerPosition)

        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Wrapper View - Setting View Position (Gravity) - Position: ${bannerPosition.name}")

        // Apply the banner position offset
        val offset = BannerUtils.setBannerSafeInsets(
            activity,
            wrapperView,
            bannerPosition,
            BannerUtils.dpToPx(bannerShowParameters.offset.first),
            BannerUtils.dpToPx(bannerShowParameters.offset.second),
        )

        MediationUtils.log(LogLevel.DEBUG, "$adFormat - Wrapper View - Setting View Offset (Top x Left) - Offset Pixels: ${offset.top} x ${offset.left} - DPI: ${BannerUtils.pxToDp(offset.top)} x ${BannerUtils.pxToDp(offset.left)}")

        // Without stored banner load params, default parameters decide whether scaling applies.
        val bannerLoadParams = currentLoadParams as? BannerLoadParameters ?: BannerLoadParameters()
        // Only standard-size Banner format is scaled. MREC and other size types keep their layout
        // size.
        if (this.adFormat == AdFormat.Banner && bannerLoadParams.bannerSizeType == BannerSizeType.STANDARD) {
            // Sets the scale of the banner view.
            val defaultBannerSize = BannerUtils.getBannerDefaultSize(activity, this.adFormat)
            // This scales the wrapper to the requested show width. A scale below 1 means the
            // banner was shrunk below its default size.
            val defaultSize = BannerUtils.setBannerViewScale(wrapperView, defaultBannerSize.sizeInPixels, bannerShowParameters.width)

            MediationUtils.log(LogLevel.DEBUG, "$adFormat - Wrapper View - Setting View Size (Width x Height) - Size Pixels: ${defaultSize.width} x ${defaultSize.height} - DPI: ${BannerUtils.pxToDp(defaultSize.width)} x ${BannerUtils.pxToDp(defaultSize.height)}")

            // Log a warning if the view is downscaled, as this is a deprecated feature of Banners.
            if (wrapperView.scaleX < 1.0f) {
                MediationUtils.log(LogLevel.WARN, "$adFormat - Wrapper View - Setting View Size - View downscaling is a deprecated feature from Banners - Default Banner Size - Size Pixels: ${defaultBannerSize.sizeInPixels.width} x ${defaultBannerSize.sizeInPixels.height} - DPI: ${defaultBannerSize.width} x ${defaultBannerSize.height}")

                // Call the global downscale callback.
                downscaleCallback?.invoke()
            }
        }

        // Requests the view to change.
        wrapperView.requestLayout()
    }

    /**
     * adds the view to the target activity
     * @param activity The Target Activity
     * @param bannerView The Banner View
     */
    fun addViewToActivity(activity: Activity, bannerView: View, bannerLoadParameters: BannerLoadParameters) {
        // Check if the bannerView is already attached to the target activity, and if it is, remove it. (to be re-created in the wrapper)
        (bannerView.parent as? ViewGroup)?.removeView(bannerView)

        // create the wrapper view.
        val wrapper = createWrapperView(activity, bannerView, bannerLoadParameters)

        // hook the banner to the activity.
        activity.addContentView(
            wrapper,
            wrapper.layoutParams
        )

        // If banner show parameters are set, apply them to the wrapper.
        (this.currentShowParams as? BannerShowParameters)?.let {
            // Show params exist only after an earlier showAd. A reload of a shown banner keeps its
            // position, while a first load keeps the default gravity.
            this.applyViewParameters(activity, wrapper, it)
        }
    }

    /** Getter for the ad's current size in DP  */
    override val bannerSize: Size
        get() {
            bannerLayout.get()?.let {
                // The scale is included. For example, 640 px wide at scaleX 0.5 gives 320 px
                // before conversion to dp. With no wrapper the size is 0 x 0.
                val width = it.width * it.scaleX
                val height = it.height * it.scaleY
                return Size(BannerUtils.pxToDp(width), BannerUtils.pxToDp(height))
            } ?: return Size(0,0)
        }

    /** Getter for the ad's Loaded Banner View  */
    abstract val bannerView: View?

    /** Returns a boolean signalling if the ad is active or in a paused/hidden state. (Started).  */
    override val isActive: Boolean
        get() = isShowing || this.currentState == AdState.Hidden

    /** Returns a boolean signalling if the mediation ad has a banner view.  */
    override val isMediationAdReady: Boolean
        get() = this.bannerView != null

    /** Returns a boolean signalling if the ad is ready to be displayed.  */
    override val isReady: Boolean
        /**
         * This needs both a Ready or Hidden state and a partner view.
         */
        @Synchronized get() = (this.currentState == AdState.Ready || this.currentState == AdState.Hidden) && isMediationAdReady

    /** Returns a boolean signalling if the ad is being displayed to the user. */
    override val isVisible: Boolean
        get() = bannerLayout.get()?.visibility == View.VISIBLE

    /**
     * Called to request an Ad to the Network.
     * Converts the parameters and calls [loadAd] with BannerLoadParameters.
     * @param loadParameters Parameters to be used to load an Ad.
     */
    override fun loadAd(loadParameters: AAdLoadParameters) {
        loadAd(BannerLoadParameters.getBannerParameterFromAdLoadParameter(loadParameters))
    }

    /**
     * The base loading method to load banner activities, common to all of them.
     * Launches a Co Routine that delays retries, and executes the [mediationLoadAd] in the Main Thread context.
     * @param bannerLoadParameters Parameters to be used to load an Ad.
     */
    @Synchronized
    override fun loadAd(bannerLoadParameters: BannerLoadParameters) {
        // An active or ready banner is not loaded again. The loaded callback is repeated instead.
        if (!isActive && !isReady) {
            // if the user is not able to load..
            if (!canStartLoading(bannerLoadParameters)) return

            MediationUtils.activity?.let { mActivity ->
                startLoading(bannerLoadParameters)

                // Launches the process, and assigns the job to the local coroutine Job
                job = coroutineIO.launch {
                    // Prevents a retry from flooding
                    delayLoadRetry(bannerLoadParameters)

                    // The partner load and view changes run on Main after the retry delay.
                    withContext(Dispatchers.Main) {
                        // Partner exceptions become a load failure. For an active banner that
                        // means another reload.
                        try {
                            // clear the views on load retry/failure.
                            resetBannerView(false)

                            // mediate to the partner.
                            mediationLoadAd(mActivity, bannerLoadParameters)
                        } catch (e: Exception) {
                            // catch exceptions thrown by mediation, to allow for better error recovery.
                            MediationUtils.log(LogLevel.WARN, "$adFormat - Loading - Error preparing the $adFormat - Error: ${e.message}")

                            // clean the views to try and recover from an error.
                            resetBannerView(false)

                            // Log and call callback
                            onAdLoadFailed(currentLoadedAdInfo, "Unable to show the $adFormat - Error: ${e.message}")
                        }
                    }
                }
            } ?: run {
                internalOnAdLoadFailed(MediationAdInfo(this), true, " Context not available", bannerLoadParameters)
            }
        }
        else // if the ad is already ready to be shown/hidden.. we don't need to load, as the ad is in a valid state.
            internalOnAdLoaded(MediationAdInfo(this))
    }

    /**
     * Method to destroy the Ad.
     */
    override suspend fun mediationDestroyAd() = withContext(Dispatchers.Main) {
        // View removal and destroy must run on Main.
        resetBannerView(true)
    }

    /**
     * Not used by banners, which load through the Activity overload of [mediationLoadAd].
     */
    override suspend fun mediationLoadAd(context: Context, loadParameters: AAdLoadParameters) {}

    /**
     * Method that can be implemented by specific ads when loading Banners.
     * @param activity Activity being used to assign the bannerView to.
     * @param bannerLoadParameters loading parameters that may be needed when loading ads. (Check interface)
     */
    abstract fun mediationLoadAd(activity: Activity, bannerLoadParameters: BannerLoadParameters)

    /**
     * Not used by banners, which are shown through [showAd].
     */
    override suspend fun mediationShowAd(activity: Activity, showParameters: AdShowParameters) {}

    /**
     * Log Banner Ad Collapsed.
     * @param baseData Base Data of the Ad
     */
    fun onAdCollapsed(baseData: MediationAdInfo) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADCOLLAPSED,
            adFormat.name,
            getCompleteAdUnitIdInfoForLog(baseData),
            baseData.networkName,
            currentEntryPointId
        )
        eventListener.onAdCollapsed(baseData, currentEntryPointId)
    }

    /**
     * Called when the ad is dismissed.
     * If the ad is active, it is reloaded instead of being dismissed.
     * @param baseData Base Data of the Ad
     */
    @Synchronized
    override fun onAdDismissed(baseData: MediationAdInfo) {
        // Order matters here. A dismiss during loading becomes a load failure, which may itself
        // restart. An active banner reloads. Only an inactive banner is hidden and reports the
        // dismiss.
        when {
            // if we are loading, we want to reload the Ad:
            isLoading -> onAdLoadFailed(baseData, "")
            // True means a delayed reload was scheduled, so nothing else is done here.
            restartLoadingIfActive() -> {}
            else -> {
                setVisible(false)
                super.onAdDismissed(baseData)
            }
        }
    }

    /**
     * Log Banner Ad Expanded.
     * @param baseData Base Data of the Ad
     */
    fun onAdExpanded(baseData: MediationAdInfo) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADEXPANDED,
            adFormat.name,
            getCompleteAdUnitIdInfoForLog(baseData),
            baseData.networkName,
            currentEntryPointId
        )
        eventListener.onAdExpanded(baseData, currentEntryPointId)
    }

    /**
     * Log Load Failed.
     * If we are active, we want to reload.
     * @param baseData Base Data of the Ad
     * @param error The error
     */
    @Synchronized
    override fun onAdLoadFailed(baseData: MediationAdInfo, error: String?) {
        // While the banner is active (showing or Hidden), a failed load never reaches the
        // listener. It schedules another load instead.
        if (restartLoadingIfActive()) return
        super.onAdLoadFailed(baseData, error)
    }

    /**
     * Called when the Load is completed. (to be called by the child)
     * @param baseData Add Base Data
     */
    @Synchronized
    override fun onAdLoaded(baseData: MediationAdInfo) {
        when {
            // A fresh load keeps the wrapper hidden and refresh stopped. Only the state that
            // super.onAdLoaded leaves behind decides what happens next.
            this.currentState == AdState.Loading -> {
                stopAutoRefresh()
                setVisible(visible = false)
            }
        }

        // The reload is done, so showing is allowed again. The retry count starts over for the
        // next failure.
        this.reloadingEmptyBanner = false
        val loadParameters = this.currentLoadParams
        if (loadParameters != null) {
            loadParameters.retryCounter = 0
        }

        // This must run before the checks below, because they read the state it sets.
        super.onAdLoaded(baseData)
        when {
            currentState == AdState.Hidden -> {
                //wait until the Ad actually starts refreshing
                stopAutoRefresh()
                setVisible(visible = false)
            }
            // This covers a banner that was showing and was hidden for a reload. The isVisible
            // check keeps the shown event from being logged twice.
            this.isShowing && !isVisible -> {
                // log the event.
                MediationUtils.logFromMessages(
                    LogLevel.DEBUG,
                    LogMessages.ONADSHOWN,
                    adFormat.name,
                    adUnitTypeName,
                    getCompleteAdUnitIdInfoForLog(baseData),
                    baseData.requestId,
                    baseData.networkName,
                    currentEntryPointId
                )

                setVisible(visible = true)
            }
        }
    }

    /**
     * Called when the show Fails.
     * If we are active, we want to reload.
     * @param baseData Base Data of the Ad
     * @param error The error
     * @param entryPointId The Entry Point id of when/how it failed.
     */
    @Synchronized
    override fun onAdShowFailed(baseData: MediationAdInfo, error: String?, entryPointId: String?) {
        when {
            // A show failure during loading is handled like a load failure, so an active banner
            // reloads instead of reporting the failure.
            isLoading -> onAdLoadFailed(baseData, error)
            restartLoadingIfActive() -> {}
            else -> {
                setVisible(false)
                super.onAdShowFailed(baseData, error, entryPointId)
            }
        }
    }

    /**
     * Method that should always be called by the Mediation, that logs the Added event.
     * @param baseData Base information of the event.
     */
    @Synchronized
    override fun onAdShown(baseData: MediationAdInfo) {
        // The same guard as in onAdLoaded applies here. The shown log and setVisible run only if
        // the wrapper is not already visible.
        if (isShowing && !isVisible) {
            // log the event.
            MediationUtils.logFromMessages(
                LogLevel.DEBUG,
                LogMessages.ONADSHOWN,
                adFormat.name,
                adUnitTypeName,
                getCompleteAdUnitIdInfoForLog(baseData),
                baseData.requestId,
                baseData.networkName,
                currentEntryPointId
            )
            setVisible(true)
        }
        super.onAdShown(baseData)
    }

    /**
     * Sets the visibility of the Ad.
     * @param visible boolean to signal a visible or hidden Ad.
     */
    override fun setVisible(visible: Boolean) {
        // Nothing happens unless the banner is active and a wrapper still exists.
        if (isActive)
            bannerLayout.get()?.let {
                // Show the Ad
                if (visible) {
                    synchronized(this) {
                        // While a reload is in progress the wrapper stays GONE even when asked to
                        // show. onAdLoaded clears reloadingEmptyBanner and then calls
                        // setVisible(true) again, so the banner appears once the new ad is ready.
                        if (!reloadingEmptyBanner)
                            // View changes are posted to the main coroutine, because this may be
                            // called from other threads.
                            coroutineMain.launch {
                                // display the banner
                                it.visibility = View.VISIBLE
                            }

                        // Showing from Hidden resumes auto refresh, moves the state to Displaying
                        // and reports the show again.
                        if (this.currentState == AdState.Hidden) {
                            // log the Show.
                            MediationUtils.logFromMessages(
                                LogLevel.DEBUG,
                                LogMessages.SHOWAD,
                                adFormat.name,
                                adUnitTypeName,
                                getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo),
                                currentLoadedAdInfo.networkName)

                            startAutoRefresh()
                            adCurrentState = AdState.Displaying
                            super.onAdShown(currentLoadedAdInfo)
                        }
                    }
                }
                // Hide the Ad
                else hideBanner(layout = it)
            }
    }

    /**
     * Method to hide the banner View.
     * This will stop the Auto Refresh, and hide the View.
     * @param layout the FrameLayout containing the banner view.
     */
    @Synchronized
    protected fun hideBanner(layout: FrameLayout){
        // The view is always hidden. The state change and refresh stop happen only when it was
        // showing, so hiding twice does not log twice.
        coroutineMain.launch {
            // hide the view.
            layout.visibility = View.GONE
        }

        // only propagate if the ad is not hidden.
        if (this.isShowing) {
            stopAutoRefresh()
            onAdHidden(currentLoadedAdInfo)
            return
        }
    }

    /**
     * Method to signal the ad was Hidden. Moves the ad to the Hidden Stat.
     * @param baseData Information about the ad.
     */
    @Synchronized
    protected fun onAdHidden(baseData: MediationAdInfo) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.ONADHIDDEN,
            adFormat.name,
            adUnitTypeName,
            getCompleteAdUnitIdInfoForLog(baseData),
            baseData.networkName,
            currentEntryPointId
        )
        // Hidden still counts as active, so later loads and failures take the reload path.
        adCurrentState = AdState.Hidden
    }

    /**
     * Called to request the ad to be displayed in the screen.
     * Converts the parameters and calls [showAd] with BannerShowParameters.
     * @param showParameters Parameters to be used to show an Ad.
     */
    override fun showAd(showParameters: AdShowParameters) {
        showAd(BannerShowParameters.getBannerParameterFromAdShowParameter(showParameters))
    }

    /**
     * Called to show the banner in the screen.
     * Launches a co routine in the Main Thread context, that applies the view parameters and displays the banner.
     * @param showParameters Parameters to be used to show an Ad.
     */
    @Synchronized
    override fun showAd(showParameters: BannerShowParameters) {
        MediationUtils.logFromMessages(
            LogLevel.DEBUG,
            LogMessages.SHOWAD,
            adFormat.name,
            adUnitTypeName,
            getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo),
            currentLoadedAdInfo.networkName)

        // if the ad is currently loading, we need to signal the user.
        if (isLoading) {
            // Signal the user that the current ad is not ready to be displayed.
            MediationUtils.logFromMessages(
                LogLevel.DEBUG,
                LogMessages.ONADSHOWFAILED,
                adFormat.name,
                adUnitTypeName,
                getCompleteAdUnitIdInfoForLog(currentLoadedAdInfo),
                requestId,
                "",
                " The ad is not ready to be displayed",
                showParameters.entryPointId
            )
            // The listener is called directly instead of through onAdShowFailed. That override
            // treats any failure during loading as a load failure and would start a reload.
            eventListener.onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed", showParameters.entryPointId)
            return
        }

        // if the ad is ready to be shown/hidden
        if (!isActive && !isReady) {
            onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed")
            return
        }

        // Get the bannerLayout
        val bannerView = bannerLayout.get() ?: run {
            onAdShowFailed(currentLoadedAdInfo, " The ad is not ready to be displayed", showParameters.entryPointId)
            return
        }

        // Without a current activity the view parameters cannot be applied, so the show fails.
        val activity = MediationUtils.activity ?: run {
            onAdShowFailed(currentLoadedAdInfo, " Context not available", showParameters.entryPointId)
            return
        }

        // Starts the process
        this.adCurrentState = AdState.Displaying

        // Sets the variables related to the current showParameters used, and restart the Show
        this.currentShowParams = showParameters

        // The state and params are set synchronously before the view work is posted. Callbacks
        // that arrive meanwhile then see Displaying.
        startAutoRefresh()
        coroutineMain.launch {
            // Set the Parameters (size, positions, etc)
            applyViewParameters(activity, bannerView, showParameters)

            // display the banner
            if (!reloadingEmptyBanner)
                bannerView.visibility = View.VISIBLE
            super.onAdShown(currentLoadedAdInfo)
        }
    }

    /**
     * Launches a co Routine, to restart the current Loading Banner (if it is aready in a Valid ad state).
     * @return the restarting of the ad, or not.
     */
    @Synchronized
    protected fun restartLoadingIfActive(): Boolean {
        // The flag is cleared first, so an inactive banner, or one that cannot reload, is never
        // left stuck hidden.
        reloadingEmptyBanner = false
        if (!this.isActive) return false

        // The wrapper is hidden at once, so the old ad is not seen while the new one loads.
        coroutineMain.launch {
            bannerLayout.get()?.visibility = View.GONE
        }

        // reloadingEmptyBanner is set only when a reload is actually scheduled. Without an
        // activity this returns false, and the caller falls through to its normal hide or fail
        // path.
        MediationUtils.activity?.let { mActivity ->
            reloadingEmptyBanner = true
            coroutineIO.launch {
                // If no banner load params are stored, a default set is used.
                val bannerLoadParams = currentLoadParams as? BannerLoadParameters ?: BannerLoadParameters()

                //Prevents a retry from flooding
                val delaysTime = delayLoadRetry(bannerLoadParams)

                // This is set only after the delay has been taken. onAdLoaded sets the counter
                // back to 0. When no banner load parameters were stored, the value is written to a
                // throwaway default instance.
                bannerLoadParams.retryCounter = 1
                MediationUtils.log(LogLevel.DEBUG, "$adFormat - Active View - Restarting Loading - Delayed: ${delaysTime}ms - State: $currentState")

                // The partner load runs on Main without resetBannerView. The current wrapper stays
                // attached, though GONE, until the new ad arrives.
                withContext(Dispatchers.Main) {
                    // Reloads the ads using the set interfaces
                    mediationLoadAd(mActivity, bannerLoadParams)
                }
            }
            return true
        } ?: return false
    }

    /**
     * Starts the Auto Refresh of the Banner.
     */
    abstract fun startAutoRefresh()

    /**
     * Sets the Refresh Rate (time per reload) of the Ad.
     * @param refreshRate The new refresh rate to use.
     */
    abstract fun setRefreshTimeInSeconds(refreshRate: Int)

    /**
     * Stops the Auto Refresh of the Banner.
     */
    abstract fun stopAutoRefresh()

    /**
     * Banners do not reset the load timer.
     */
    override fun resetLoadTimer() {}

    /**
     * Function called to check if we should cascade the Fail to the Mediator (so it is able to load and use it's timer to manage loading).
     *
     * Some partners may flow differently when a retry happens, so they send the "isRetrying" flag in the loadParameters to signal it.
     * @param loadParameters The loadParameters from the Ad that failed loading (check for the "isRetrying" flag)
     * @return the result of this check (if false, we shouldn't cascade the callback).
     */
    override fun sendLoadFailCallback(loadParameters: AAdLoadParameters): Boolean = !loadParameters.isRetrying

    /**
     * This is shared by every banner instance. The default sends one resize event and then sets
     * itself to null, so later downscales invoke nothing unless it is reassigned.
     */
    companion object {
        /**
         * Global Callback, for events related to Banner View Downscaling.
         * By default it sends a banner resized event and then clears itself.
         */
        var downscaleCallback: (() -> Unit)? = {
            DatadogEventBuilder.scope.value.launch {
                BannerResizedEvent()
            }
            // clears the callback, so the event is only sent once.
            downscaleCallback = null
        }
    }
}
