/*
 * Entries serve as keys in EventParameters.parameters, next to TagName keys.
 */
package com.velsavio.madsandroidsdk.events

/**
 * Keys of the values an event carries in its EventParameters.
 */
enum class EventKey {
    AppId,
    AppVersion,
    Environment,
    Header,
    Metric,
    Platform,
    SampleRate,
    Tags,
    Value,
}
