package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

/**
 * Reporter for ad show success events with mediation metadata.
 *
 * @property mediationAd The mediation ad instance associated with the shown ad.
 */
internal class ShowSuccessReporter(private val mediationAd: ABaseMediationAd) {

    /**
     * Sends a `showSuccess` counter datadog event.
     */
    fun report() {
        // Keep both event names identical. The rate is read from Configs at each call, so later
        // changes to it take effect.
        val dataDogEvent = DatadogEvent(
            eventName = DatadogEventName.ShowSuccess,
            eventParams = DatadogEventBuilder.buildCounterEvent(
                DatadogEventName.ShowSuccess,
                Configs.dataDogSampleRate,
                mediationAd
            )
        )
        // Each call routes a new counter event; calling twice counts the show twice.
        EventRouter.routeEvent(dataDogEvent)
    }
}
