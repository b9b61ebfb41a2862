package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

/**
 * Reporter for successful ad-load events with mediation metadata.
 *
 * @property mediationAd The mediation ad instance associated with the successful load.
 */
internal class LoadSuccessReporter(private val mediationAd: ABaseMediationAd) {

    /**
     * Sends a `loadSuccess` counter datadog event for a completed ad load.
     */
    fun report() {
        // Both name arguments must match. The rate comes from Configs each time report runs, so it
        // follows any change made after construction.
        val dataDogEvent = DatadogEvent(
            eventName = DatadogEventName.LoadSuccess,
            eventParams = DatadogEventBuilder.buildCounterEvent(
                DatadogEventName.LoadSuccess,
                Configs.dataDogSampleRate,
                mediationAd
            )
        )
        // Repeated calls route repeated counter events for the one ad this reporter holds.
        EventRouter.routeEvent(dataDogEvent)
    }
}
