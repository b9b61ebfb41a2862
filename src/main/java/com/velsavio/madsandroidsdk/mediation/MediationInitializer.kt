/*
 * Holds process-wide mediation state in the companion: the in-progress flag, the active manager,
 * privacy settings, the user id and the lock that start-up synchronizes on. It also drives the
 * last stage of start-up. startMediation looks up a mediation manager singleton by class name
 * through reflection and passes it the setup and listener. failInitialization clears the
 * in-progress flag and notifies the listener on a background coroutine. setupEventReporting
 * registers the Datadog reporter with EventRouter when the first app key arrives.
 */
package com.velsavio.madsandroidsdk.mediation

import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.events.helper.DatadogEventBuilder
import com.velsavio.madsandroidsdk.events.helper.TechInitReporter
import com.velsavio.madsandroidsdk.events.reporter.DatadogReporter
import com.velsavio.madsandroidsdk.events.reporter.EventRouter
import com.velsavio.madsandroidsdk.events.reporter.ReporterType
import com.velsavio.madsandroidsdk.mediation.factory.MediationManagerClassNames
import com.velsavio.madsandroidsdk.parameters.MAdsSetup
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.NoDataProtectionPolicy
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MediationInitializer {

    companion object {
        internal var initializing = false
        /**
         * This is assigned in startMediation only after an adapter class is found, so a failed
         * lookup keeps any earlier manager.
         */
        internal var mediationManager: AMediationManager? = null
        internal var childrenProtectionEnabled: Boolean? = null
        internal var dataProtectionPolicy: DataProtectionPolicy = NoDataProtectionPolicy()
        var userId: String? = null
        /**
         * This is the shared monitor for MAdsInitializeJob and this class; nested synchronized
         * blocks on one thread do not deadlock because monitors are reentrant.
         */
        val lock = Any()
    }

    fun failInitialization(
        failure: InitializationFailure,
        listener: IMAdsInitializationListener
    ) {
        // Only the flag write is locked; the listener is called outside the lock.
        synchronized(lock) {
            initializing = false
        }

        // The listener runs on Dispatchers.Default, not on the caller's thread, so it may run
        // after this method returns.
        CoroutineScope(Dispatchers.Default).launch {
            NotifyFailureJob(listener, failure).run()
        }
    }

    fun startMediation(
        mediation: Mediation,
        setup: MAdsSetup,
        listener: IMAdsInitializationListener
    ) {
        synchronized(lock) {
            // While the manager is still starting, this call does nothing and calls no listener.
            // If the manager is initialized for the same mediation, it reports success at once; if
            // it is initialized for a different mediation, it returns silently.
            mediationManager?.let { currentMediationManager ->
                if (currentMediationManager.isInitializing()) {
                    MediationUtils.logFromMessages(
                        LogLevel.WARN,
                        LogMessages.ISINITIALIZING,
                        mediation.name
                    )
                    return
                }
                if (currentMediationManager.isInitialized()) {
                    if (mediation == currentMediationManager.mediation) {
                        MediationUtils.logFromMessages(
                            LogLevel.DEBUG,
                            LogMessages.ONMEDIATIONINITIALIZED,
                            mediation.name
                        )
                        listener.onInitialized()
                    }
                    return
                }
            }

            // Any exception during lookup becomes null, such as a missing class, no INSTANCE field
            // or an access error. An instance that is not an AMediationManager also gives null
            // through the safe cast. Both cases lead to the not-found branch.
            val managerClassName = MediationManagerClassNames.buildManagerClassName(mediation)
            val mediationManager = try {
                val instanceField =
                    Class.forName(managerClassName).getDeclaredField("INSTANCE")
                instanceField.get(null) as? AMediationManager
            } catch (e: Exception) {
                null
            }
            if (mediationManager != null) {
                MediationInitializer.mediationManager = mediationManager
                // Privacy settings are stored only once an adapter exists, just before it is
                // initialized.
                dataProtectionPolicy = setup.dataProtectionPolicy
                childrenProtectionEnabled = setup.childrenProtectionEnabled
                MediationUtils.logFromMessages(
                    LogLevel.INFO,
                    LogMessages.STARTMEDIATION,
                    mediation.name,
                    mediationManager.version
                )
                mediationManager.initialize(MediationInitParameters(mediation, setup), listener)
            } else {
                val message = "MAds ${mediation.name} Mediation Adapter not found."
                MediationUtils.logFromMessages(
                    LogLevel.ERROR,
                    LogMessages.ONMEDIATIONFAILEDTOINITIALIZE,
                    mediation.name,
                    message
                )
                val initializationFailure = InitializationFailure(
                    FailureReason.MediationNotAvailable,
                    message
                )
                failInitialization(initializationFailure, listener)
            }
        }
    }

    /**
     * The first app key wins; a later call with another key leaves the router unchanged.
     */
    fun setupEventReporting(appKey: String) {
        synchronized(EventRouter) {
            if (EventRouter.appKey == null) {
                EventRouter.appKey = appKey
                // The when matches on a constant, so the reporter is always a DatadogReporter.
                val reporter = when (ReporterType.DataDogEvent) {
                    ReporterType.DataDogEvent -> DatadogReporter()
                }
                EventRouter.handlers[ReporterType.DataDogEvent] = reporter
            }
        }

        // This part sits outside the EventRouter lock and runs on every call, so each attempt that
        // reaches here may report a tech-init event when sampling is enabled.
        if (DatadogEventBuilder.isSampleEnabled()) {
            DatadogEventBuilder.scope.value.launch {
                TechInitReporter().report()
            }
        }
    }
}
