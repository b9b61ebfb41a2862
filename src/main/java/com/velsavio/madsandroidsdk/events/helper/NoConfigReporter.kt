/*
 * Builds a noConfig counter event and hands it to EventRouter, passing the builder only the
 * configured Datadog sample rate and no mediation ad.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

/**
 * Reporter for cases where SDK configuration is missing.
 */
internal class NoConfigReporter {

    /**
     * Sends a `noConfig` counter datadog event.
     */
    fun report() {
        // Configs.dataDogSampleRate is read on every report() call, so a changed rate applies to
        // the next event.
        val dataDogEvent = DatadogEvent(
            eventName = DatadogEventName.NoConfig,
            eventParams = DatadogEventBuilder.buildCounterEvent(
                DatadogEventName.NoConfig,
                Configs.dataDogSampleRate
            )
        )
        EventRouter.routeEvent(dataDogEvent)
    }
}
