package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

/**
 * Reporter for ad load initiation events with mediation metadata.
 *
 * @property mediationAd The mediation ad instance associated with the load attempt.
 */
internal class LoadStartReporter(private val mediationAd: ABaseMediationAd) {

    /**
     * Sends a `loadStart` counter datadog event for an ad load attempt.
     */
    fun report() {
        // Keep eventName and the builder's name identical. The sample rate is read from Configs at
        // each call, not fixed when the reporter is built.
        val dataDogEvent = DatadogEvent(
            eventName = DatadogEventName.LoadStart,
            eventParams = DatadogEventBuilder.buildCounterEvent(
                DatadogEventName.LoadStart,
                Configs.dataDogSampleRate,
                mediationAd
            )
        )
        // Each call sends one more loadStart count; this class does no deduplication.
        EventRouter.routeEvent(dataDogEvent)
    }
}
