package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

/**
 * Reporter for ad show failures associated with a specific mediation ad.
 *
 * @property mediationAd The mediation ad instance related to the failed show event.
 */
internal class ShowFailureReporter(private val mediationAd: ABaseMediationAd) {

    /**
     * Sends a `showFailure` counter datadog event.
     */
    fun report() {
        // The name is passed twice and both must agree. Configs.dataDogSampleRate is read on each
        // call rather than captured at construction.
        val dataDogEvent = DatadogEvent(
            eventName = DatadogEventName.ShowFailure,
            eventParams = DatadogEventBuilder.buildCounterEvent(
                DatadogEventName.ShowFailure,
                Configs.dataDogSampleRate,
                mediationAd
            )
        )
        // Every call routes another showFailure count for the same ad instance.
        EventRouter.routeEvent(dataDogEvent)
    }
}
