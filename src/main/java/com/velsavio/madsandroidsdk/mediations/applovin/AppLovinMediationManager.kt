/*
 * Integrates AppLovin MAX as a mediation behind AMediationManager. initMediation first sets up
 * Amazon if a key is configured, then configures the AppLovin SDK settings and an initialization
 * builder. It limits initialization to the known ad unit ids and starts the SDK, and the
 * completion callback reports success to the base class. The remaining overrides forward privacy,
 * logging, debugger and user id settings to the stored SDK, or create per-format ad wrappers.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import android.content.Context

import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.velsavio.madsandroidsdk.base.adapters.amazon.AAmazonManager
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppLovinMediationManager : AMediationManager() {
    /**
     * Assigned only at the end of initMediation. Until then it is null, so the debugger, logging
     * and user id setters do nothing.
     */
    internal var appLovinSdk: AppLovinSdk? = null
    /**
     * Set only when a non-empty Amazon key exists and getAmazonManager returns a manager.
     */
    internal var amazonManager: AAmazonManager? = null
        private set

    override val mediation: Mediation = Mediation.AppLovin
    override val version: String = "5.0.0.0"

    /**
     * Uses the advertising id, or an empty string when it is absent.
     */
    override fun getMediationTestDeviceId(initParameters: MediationInitParameters): String =
        initParameters.advertisingId.orEmpty()

    /**
     * The only check is a non-empty mediation key; no other parameter is validated.
     */
    override fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean {
        if (initParameters.mediationKey.isEmpty()) {
            return false
        }
        return true
    }

    override suspend fun initMediation(context: Context, parameters: MediationInitParameters) {
        // A null key skips Amazon silently and an empty key only logs. For a non-empty key, a null
        // result from the lookup leaves Amazon uninitialized.
        val amazonKey: String? = Configs.getAmazonMediationKey(mediation)
        if (amazonKey != null) {
            if (amazonKey.isEmpty()) {
                MediationUtils.log(
                    LogLevel.DEBUG,
                    "MAds SDK - AppLovin - Amazon - Invalid Amazon Key - AmazonKey: $amazonKey"
                )
            } else {
                AAmazonManager.getAmazonManager(
                    mediation,
                    "com.velsavio.madsandroidsdk.mediations.applovin.amazon.AppLovinAmazonManager"
                )?.let { manager ->
                    amazonManager = manager
                    MediationUtils.log(
                        LogLevel.DEBUG,
                        "MAds SDK - AppLovin - Initializing Amazon SDK - Amazon Key: $amazonKey"
                    )
                    manager.initialize(
                        context,
                        amazonKey,
                        parameters.isDebugLogsEnabled,
                        parameters.isTestModeEnabled
                    )
                }
            }
        }

        val sdk = AppLovinSdk.getInstance(context)
        val builder = AppLovinSdkInitializationConfiguration.builder(parameters.mediationKey)
        val settings = sdk.settings

        // Post-bid ids are comma-joined: {banner: "x", mrec: "y"} gives "x,y". An empty map gives
        // an empty string, so the extra parameter is not set.
        parameters.postBidAdUnitsIds.values.joinToString(",").takeIf { it.isNotEmpty() }?.let {
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AppLovin - Setting Extra Parameter Post-Bid AdUnitIds - " +
                        "Key: disable_b2b_ad_unit_ids - Value: $it"
            )
            settings.setExtraParameter(
                "disable_b2b_ad_unit_ids",
                it
            )
        }
        settings.setVerboseLogging(parameters.isDebugLogsEnabled)
        // The creative debugger is always turned off, whatever the debug flag says.
        settings.setCreativeDebuggerEnabled(false)

        // Applies a user id stored before init; later changes go through setMediationUserId.
        userId?.let { settings.userIdentifier = it }

        selectAdUnitIds(builder, parameters)

        builder.setMediationProvider("max")

        if (parameters.isTestModeEnabled) {
            // In test mode with no advertising id, the list holds one empty string.
            val advertisingId: String = parameters.advertisingId ?: ""
            builder.setTestDeviceAdvertisingIds(listOf(advertisingId))
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AppLovin - Enabling Test Mode - DeviceId: $advertisingId"
            )
        }

        // Initialization completes asynchronously. appLovinSdk is assigned right after this call,
        // possibly before the callback has run.
        sdk.initialize(builder.build()) { configuration -> onSdkInitialized(configuration) }

        appLovinSdk = sdk
    }

    // Restricts SDK initialization to the configured standard and post-bid ad units.
    private fun selectAdUnitIds(
        builder: AppLovinSdkInitializationConfiguration.Builder,
        parameters: MediationInitParameters
    ) {
        // Standard ids are lists per key and are flattened, while post-bid ids are single strings;
        // duplicates are kept. For example, standard {banner: [A, B]} and post-bid {banner: C}
        // give [A, B, C]. If both are empty, setAdUnitIds is never called.
        val adUnitIds: MutableList<String> = mutableListOf()

        adUnitIds.addAll(parameters.standardAdUnitIds.values.flatten())
        adUnitIds.addAll(parameters.postBidAdUnitsIds.values)

        adUnitIds.takeIf { it.isNotEmpty() }?.let {
            MediationUtils.log(
                LogLevel.DEBUG,
                "MAds SDK - AppLovin - Selective Init with AdUnitIds: ${it.joinToString(",")}"
            )
            builder.setAdUnitIds(it)
        }
    }

    /**
     * The configuration is ignored, so every completion is reported as success.
     */
    private fun onSdkInitialized(configuration: AppLovinSdkConfiguration) =
        mediationInitializationSuccess()

    override fun showMediationDebugger() {
        // Runs on the main dispatcher, with failures routed to coroutineExceptionHandler; nothing
        // is shown if the SDK is not yet stored.
        CoroutineScope(Dispatchers.Main + coroutineExceptionHandler).launch {
            appLovinSdk?.showMediationDebugger()
        }
    }

    override fun setMediationLoggingDebug(enabled: Boolean) {
        appLovinSdk?.settings?.setVerboseLogging(enabled)
    }

    override fun setMediationDataProtectionPolicy(dataProtection: DataProtectionPolicy) {
        // GDPR sets consent from optIn and DoNotSell sets the flag from optOut. Any other policy
        // skips AppLovin's settings but still reaches applyDataProtection when a context exists.
        when (dataProtection) {
            is DataProtectionPolicyGDPR -> {
                AppLovinPrivacySettings.setHasUserConsent(dataProtection.optIn)
            }

            is DataProtectionPolicyDoNotSell -> {
                AppLovinPrivacySettings.setDoNotSell(dataProtection.optOut)
            }

            else -> {}
        }

        MediationUtils.context?.let { context ->
            AppLovinUtils.applyDataProtection(context, dataProtection)
        }
    }

    override fun setMediationChildrenOnlinePrivacyProtection(enabled: Boolean) {
        // Only logs a warning; no protection is applied.
        if (enabled) {
            MediationUtils.log(
                LogLevel.WARN,
                "MAds SDK - AppLovin - This mediation doesn't support Children Privacy Protection - GDPR/COPPA \u274c"
            )
        }
    }

    /**
     * Segments have no effect for this mediation.
     */
    override fun setMediationSegments(segmentName: String, segments: Map<*, *>) {
    }

    override fun setMediationUserId(userId: String) {
        appLovinSdk?.settings?.userIdentifier = userId
    }

    /**
     * Test mode here is set only through the init parameters, so this call has no effect.
     */
    override fun setMediationTestMode(deviceId: String) {
    }

    /**
     * Each factory call returns a new wrapper holding the unit id and listener.
     */
    override fun createMediationInterstitialAd(
        adUnitId: String,
        adEventListener: IMediationAdEventListener
    ): IMediationAdInterstitial =
        AppLovinInterstitialAd(adUnitId, adEventListener)

    override fun createMediationBannerAd(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ): IMediationAdBanner =
        AppLovinStandardBanner(adUnitId, adEventListener)

    override fun createMediationMRECAd(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ): IMediationAdMREC =
        AppLovinMrecAd(adUnitId, adEventListener)

    override fun createMediationRewardedVideoAd(
        adUnitId: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): IMediationAdRewardedVideo =
        AppLovinMaxRewardedVideo(adUnitId, adEventListener)
}
