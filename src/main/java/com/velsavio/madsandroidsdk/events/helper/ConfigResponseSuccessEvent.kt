/*
 * Builds a counter event for a successful config response and routes it through EventRouter as a
 * DatadogEvent. It passes Configs.dataDogSampleRate together with the caller's isCache and segment
 * to DatadogEventBuilder.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

fun ConfigResponseSuccessEvent(isCache: Boolean, segment: String) {
    val event = DatadogEventName.ConfigResponseSuccess
    // Forwards isCache and segment but no value argument, unlike the response-time event.
    val config = DatadogEventBuilder.buildCounterEvent(
        event,
        Configs.dataDogSampleRate,
        isCache,
        segment
    )
    EventRouter.routeEvent(DatadogEvent(event, config))
}
