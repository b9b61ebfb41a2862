/*
 * Reports a banner resize as a counter event and routes it. It passes a fixed 100 where the config
 * helpers pass Configs.dataDogSampleRate.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

fun BannerResizedEvent() {
    val event = DatadogEventName.BannerResized
    val config = DatadogEventBuilder.buildCounterEvent(
        event,
        100
    )
    EventRouter.routeEvent(DatadogEvent(event, config))
}
