package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

fun ConfigResponseFailEvent(isCache: Boolean) {
    val event = DatadogEventName.ConfigResponseFail
    // isCache is forwarded as the third argument. No segment is passed, unlike the success event.
    val config = DatadogEventBuilder.buildCounterEvent(
        event,
        Configs.dataDogSampleRate,
        isCache
    )
    EventRouter.routeEvent(DatadogEvent(event, config))
}
