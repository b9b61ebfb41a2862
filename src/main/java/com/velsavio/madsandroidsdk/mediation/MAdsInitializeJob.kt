/*
 * Runs SDK start-up once. Under the shared MediationInitializer lock, run rejects repeated or
 * overlapping calls, sets the log level, registers event reporting, fills in segmentation and then
 * asks LiveOpsConfigLoader for remote configuration. On success, initializeMediation applies the
 * loaded Configs to the setup and hands off to MediationInitializer.startMediation. On failure,
 * notifyFailure goes through MediationInitializer.failInitialization. The initializing flag set
 * here is cleared either after startMediation returns or inside failInitialization.
 */
package com.velsavio.madsandroidsdk.mediation

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.config.LiveOpsConfigLoader
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.parameters.Segmentation
import com.velsavio.madsandroidsdk.privacy.networkdeletion.NetworkDeletionManager
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import java.util.Locale

class MAdsInitializeJob(
    private val setup: MAdsSetup,
    private val mediationInitializer: MediationInitializer,
    private val listener: IMAdsInitializationListener
) {

    fun run() {
        synchronized(MediationInitializer.lock) {
            // When the SDK is already initialized, run logs a warning and returns without calling
            // the listener.
            if (MAdsSDK.isInitialized()) {
                MediationUtils.logFromMessages(
                    LogLevel.WARN,
                    LogMessages.IGNORE_INITIALIZATION_ALREADY_INITIALIZED
                )
                return
            }
            // Both the job's flag and the manager's own state count as in progress, so a second
            // run during config loading or manager start-up is ignored, again without a listener
            // callback.
            if (MediationInitializer.initializing ||
                MediationInitializer.mediationManager?.isInitializing() == true
            ) {
                MediationUtils.logFromMessages(
                    LogLevel.WARN,
                    LogMessages.IGNORE_INITIALIZATION_ALREADY_INITIALIZING
                )
                return
            }

            // The flag is set while the lock is still held, so a concurrent run that takes the
            // lock next sees it and stops at the check above.
            MediationInitializer.initializing = true

            val initLevel = if (setup.debugLogsEnabled) LogLevel.DEBUG else LogLevel.INFO
            // The level is pushed to an existing manager only when it actually changes; with no
            // manager yet, only MediationUtils is updated.
            if (MediationUtils.logLevel != initLevel) {
                MediationUtils.logLevel = initLevel
                MediationInitializer.mediationManager?.setLoggingDebug(
                    setup.debugLogsEnabled
                )
            }

            MediationUtils.logFromMessages(
                LogLevel.INFO,
                LogMessages.START_MADS,
                "5.0.0",
                "release".uppercase(Locale.ROOT),
                setup.mAdsKey
            )

            // Reporting is set up before config loading, so the event router already has a
            // reporter by then.
            mediationInitializer.setupEventReporting(setup.mAdsKey)

            // A Segmentation passed by the caller is changed in place: the user id, consent
            // policy, child protection flag and advertising id from setup overwrite whatever it
            // held.
            val segmentation = setup.segmentation ?: Segmentation()
            segmentation.also {
                it.userId = MediationInitializer.userId
                it.userConsent = setup.dataProtectionPolicy
                it.childrenPrivacyProtection = setup.childrenProtectionEnabled
                it.advertisingId = setup.advertisingId
            }

            // Java monitors are reentrant, so a callback made on this thread can take the lock
            // again. A later callback runs without it, which is why initializeMediation
            // synchronizes itself.
            LiveOpsConfigLoader().load(
                setup.mAdsKey,
                segmentation,
                onConfigurationLoaded = {
                    initializeMediation(mediationInitializer, setup, listener)
                },
                onFailedToLoadConfiguration = { notifyFailure(mediationInitializer, listener, it) }
            )
        }
    }

    companion object {
        /**
         * The failure path also goes through MediationInitializer, so the initializing flag is
         * cleared there.
         */
        fun notifyFailure(
            mediationInitializer: MediationInitializer,
            listener: IMAdsInitializationListener,
            failure: InitializationFailure
        ) {
            mediationInitializer.failInitialization(failure, listener)
        }

        fun initializeMediation(
            mediationInitializer: MediationInitializer,
            setup: MAdsSetup,
            listener: IMAdsInitializationListener
        ) {
            synchronized(MediationInitializer.lock) {
                // Remote configuration can only switch debug logs and test mode on; a false value
                // leaves the caller's setting as it was.
                if (Configs.isDebugLogsEnabled()) {
                    setup.debugLogsEnabled = true
                }
                if (Configs.isTestModeEnabled()) {
                    setup.testModeEnabled = true
                }
                // This runs on every successful config load, whether or not a mediation turns out
                // to be available.
                NetworkDeletionManager().onLiveOpsLoad(
                    Configs.isDataDeletionEnabled(),
                    setup.dataProtectionPolicy,
                    setup.advertisingId
                )
                val mediation = Configs.availableMediation
                if (mediation != null) {
                    mediationInitializer.startMediation(mediation, setup, listener)
                    // This is cleared only after startMediation returns. If no adapter was found,
                    // failInitialization has already set the same false value.
                    MediationInitializer.initializing = false
                } else {
                    MediationUtils.logFromMessages(
                        LogLevel.ERROR,
                        LogMessages.ONMEDIATIONFAILEDTOINITIALIZE,
                        "",
                        "No mediation configured."
                    )
                    // failInitialization clears the initializing flag itself, so this branch does
                    // not.
                    mediationInitializer.failInitialization(
                        InitializationFailure(
                            FailureReason.InvalidMediation,
                            "No mediation configured."
                        ),
                        listener
                    )
                }
            }
        }
    }
}
