/*
 * Runs a mediation's initialization as a template method. initialize stores the listener, checks
 * the context and the parameters, and applies logging, test mode, privacy, content rating,
 * segments and the user id. It then launches the subclass's initMediation on the main dispatcher.
 * The subclass ends initialization by calling mediationInitializationSuccess or
 * mediationInitializationFailure, which set managerState and notify the stored listener. The
 * privacy and user id setters forward each new value to the subclass hooks at once, whatever the
 * state, and ad creation delegates directly to the subclass factories.
 */
package com.velsavio.madsandroidsdk.base.manager

import android.content.Context

import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.mediation.MediationInitializer
import com.velsavio.madsandroidsdk.parameters.ContentRating
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyHandler
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base of a mediation's manager: starts the mediation's SDK, hands it the privacy settings and
 * the user id, and builds the mediation's ads.
 */
abstract class AMediationManager {

    /**
     * With private set, only initialize and the two result methods change the state, and none of
     * them returns it to NotInitialized.
     */
    enum class ManagerState { NotInitialized, Initializing, Initialized, Failed }

    abstract val mediation: Mediation
    abstract val version: String

    var managerState: ManagerState = ManagerState.NotInitialized
        private set

    /**
     * Holds the listener from the latest initialize call; the result methods call it with ?., so a
     * result reported before any initialize notifies no one.
     */
    private var initializationListener: IMAdsInitializationListener? = null

    /** Failures of the mediation's coroutines end a running initialization. */
    protected val coroutineExceptionHandler = AMediationManagerExceptionHandler(CoroutineExceptionHandler.Key, this)

    /**
     * Lazy, so the handler is built with this manager only when a GDPR or do-not-sell policy is
     * first assigned.
     */
    private val dataProtectionPolicyHandler by lazy { DataProtectionPolicyHandler(this) }

    /** Each policy set reaches the networks at once. */
    var dataProtectionPolicy: DataProtectionPolicy = NoDataProtectionPolicy()
        set(value) {
            // The initial NoDataProtectionPolicy is assigned without running this setter, so the
            // subclass first receives a policy on an explicit assignment, such as the one in
            // initialize.
            field = value
            // GDPR and do-not-sell policies first pass their consent flag to the shared handler,
            // while any other kind skips that step; every kind then reaches
            // setMediationDataProtectionPolicy.
            when (value) {
                is DataProtectionPolicyGDPR -> dataProtectionPolicyHandler.setGDPRDataPolicyConsent(value.optIn)
                is DataProtectionPolicyDoNotSell -> dataProtectionPolicyHandler.setDoNotSellDataPolicyConsent(value.optOut)
                else -> {}
            }
            setMediationDataProtectionPolicy(value)
        }

    var userId: String? = null
        set(value) {
            field = value
            // A null id is stored but not forwarded, so clearing the id sends nothing to the
            // mediation.
            value?.let { setMediationUserId(it) }
        }

    /** Null until the setup says whether children's privacy protection is on. */
    var childrenOnlineProtectionPolicy: Boolean? = null
        private set

    fun isInitialized(): Boolean = managerState == ManagerState.Initialized

    fun isInitializing(): Boolean = managerState == ManagerState.Initializing

    /**
     * Hands the setup to the mediation and starts its SDK; the mediation reports the end through
     * mediationInitializationSuccess or mediationInitializationFailure.
     */
    fun initialize(parameters: MediationInitParameters, listener: IMAdsInitializationListener) {
        // The listener is stored before any check, so the early failures below still reach it.
        initializationListener = listener
        // Initializing is set before validation; each early return below moves the state to Failed
        // through mediationInitializationFailure.
        managerState = ManagerState.Initializing

        // Without a context, initialization fails with Unknown and none of the settings below is
        // applied.
        val context = MediationUtils.context ?: run {
            mediationInitializationFailure(FailureReason.Unknown, "MAds SDK - ${mediation.name} - Context not available")
            return
        }
        // When the subclass rejects the parameters, initialization ends with InvalidMediation
        // before any setting reaches the mediation.
        if (!validateMediationInitParameters(parameters)) {
            mediationInitializationFailure(FailureReason.InvalidMediation, "MAds SDK - ${mediation.name} - Invalid mediation parameters")
            return
        }

        setLoggingDebug(parameters.isDebugLogsEnabled)
        // A false flag calls nothing, so this step only ever turns test mode on.
        if (parameters.isTestModeEnabled) {
            setMediationTestMode(getMediationTestDeviceId(parameters))
        }
        // The policy is set first: the children's protection depends on its kind.
        dataProtectionPolicy = parameters.dataProtectionPolicy.also {
            // A null flag counts as off here, because only true passes the == true check: null
            // gives false.
            it.coppaEnabled = parameters.isChildrenPrivacyProtectionEnabled == true
            it.ironSourceGoogleFamilySDKEnabled = parameters.isIronSourceGoogleFamilySDKEnabled
        }
        // Unlike coppaEnabled above, a null flag leaves childrenOnlineProtectionPolicy null and
        // the hook uncalled.
        parameters.isChildrenPrivacyProtectionEnabled?.let {
            childrenOnlineProtectionPolicy = it
            setMediationChildrenOnlinePrivacyProtection(it)
        }
        parameters.contentRating?.let { setMediationContentRating(it) }
        // Segments are applied only when both the name and the map are present; if either is null,
        // they are skipped.
        parameters.mediationSegmentName?.let { segmentName ->
            parameters.mediationSegments?.let { setMediationSegments(segmentName, it) }
        }
        // A user id set before this manager existed is handed on now.
        MediationInitializer.userId?.let { userId = it }

        // Uses a new scope for each call; initialize returns without waiting, so the result
        // arrives later through the result methods. An exception thrown in initMediation goes to
        // coroutineExceptionHandler rather than to the caller.
        CoroutineScope(Dispatchers.Main + coroutineExceptionHandler).launch {
            initMediation(context, parameters)
        }
    }

    /**
     * Sets Initialized whatever the prior state, logs, and notifies the listener stored by the
     * latest initialize.
     */
    fun mediationInitializationSuccess() {
        managerState = ManagerState.Initialized
        MediationUtils.logFromMessages(LogLevel.INFO, LogMessages.ONMEDIATIONINITIALIZED, mediation.name)
        initializationListener?.onInitialized()
    }

    /**
     * Serves both the early checks in initialize and the subclasses; it wraps the reason and the
     * message in one InitializationFailure for the listener.
     */
    fun mediationInitializationFailure(reason: FailureReason, message: String) {
        managerState = ManagerState.Failed
        MediationUtils.logFromMessages(LogLevel.ERROR, LogMessages.ONMEDIATIONFAILEDTOINITIALIZE, mediation.name, message)
        initializationListener?.onFailedToInitialize(InitializationFailure(reason, message))
    }

    /**
     * Each getter returns whatever the subclass factory builds, without checking managerState.
     */
    fun getBannerAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener): IMediationAdBanner =
        createMediationBannerAd(adUnitId, adEventListener)

    fun getMRECAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener): IMediationAdMREC =
        createMediationMRECAd(adUnitId, adEventListener)

    fun getInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener): IMediationAdInterstitial =
        createMediationInterstitialAd(adUnitId, adEventListener)

    fun getRewardedVideoAd(adUnitId: String, adEventListener: IMediationAdRewardedVideoEventListener): IMediationAdRewardedVideo =
        createMediationRewardedVideoAd(adUnitId, adEventListener)

    fun showDebugger() = showMediationDebugger()

    fun setLoggingDebug(enabled: Boolean) = setMediationLoggingDebug(enabled)

    /**
     * Runs inside the coroutine launched by initialize. It has to end by calling one of the two
     * result methods, because nothing else moves managerState out of Initializing.
     */
    abstract suspend fun initMediation(context: Context, parameters: MediationInitParameters)

    abstract fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean

    /**
     * Called only when test mode is enabled; its result goes straight to setMediationTestMode.
     */
    abstract fun getMediationTestDeviceId(initParameters: MediationInitParameters): String

    abstract fun createMediationBannerAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener): IMediationAdBanner

    abstract fun createMediationMRECAd(adUnitId: String, adEventListener: IMediationAdBannerEventListener): IMediationAdMREC

    abstract fun createMediationInterstitialAd(adUnitId: String, adEventListener: IMediationAdEventListener): IMediationAdInterstitial

    abstract fun createMediationRewardedVideoAd(
        adUnitId: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): IMediationAdRewardedVideo

    abstract fun setMediationChildrenOnlinePrivacyProtection(enabled: Boolean)

    /** Mediations without a content rating setting keep this no-op. */
    open fun setMediationContentRating(contentRating: ContentRating) {}

    abstract fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy)

    abstract fun setMediationLoggingDebug(enabled: Boolean)

    abstract fun setMediationSegments(segmentName: String, segments: Map<*, *>)

    abstract fun setMediationTestMode(deviceId: String)

    abstract fun setMediationUserId(userId: String)

    abstract fun showMediationDebugger()
}
