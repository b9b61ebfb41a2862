package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

/**
 * Reporter for failed ad-load events, with mediation context.
 *
 * @property mediationAd The mediation ad instance associated with the load attempt.
 */
internal class LoadFailureReporter(private val mediationAd: ABaseMediationAd) {

    /**
     * Sends a `loadFailure` counter datadog event through the event router.
     */
    fun report() {
        // The event name is given twice and both must stay the same. Configs.dataDogSampleRate is
        // read on every call, so a changed rate applies to later reports.
        val dataDogEvent = DatadogEvent(
            eventName = DatadogEventName.LoadFailure,
            eventParams = DatadogEventBuilder.buildCounterEvent(
                DatadogEventName.LoadFailure,
                Configs.dataDogSampleRate,
                mediationAd
            )
        )
        // Every call routes another counter event for the same ad passed at construction.
        EventRouter.routeEvent(dataDogEvent)
    }
}
