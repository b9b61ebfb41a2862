/*
 * Builds a counter event for a config request with Configs.dataDogSampleRate, wraps it in a
 * DatadogEvent and hands it to EventRouter, with no further arguments.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

fun ConfigRequestEvent() {
    val event = DatadogEventName.ConfigRequest
    val config = DatadogEventBuilder.buildCounterEvent(
        event,
        Configs.dataDogSampleRate
    )
    EventRouter.routeEvent(DatadogEvent(event, config))
}
