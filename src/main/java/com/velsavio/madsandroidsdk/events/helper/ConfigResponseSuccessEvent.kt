package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.DatadogEvent
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter

fun ConfigResponseSuccessEvent(isCache: Boolean, url: String) {
    val event = DatadogEventName.ConfigResponseSuccess
    // Forwards isCache and url but no value argument, unlike the response-time event.
    val config = DatadogEventBuilder.buildCounterEvent(
        event,
        Configs.dataDogSampleRate,
        isCache,
        url
    )
    EventRouter.routeEvent(DatadogEvent(event, config))
}
