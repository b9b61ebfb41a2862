/*
 * value is the lowercase event name that uploadReport writes under "event_id".
 */
package com.velsavio.madsandroidsdk.mediations.applovin

/**
 * The events an AMS report carries; value is what the report's "event_id" field holds.
 */
enum class AdEventType(val value: String) {
    Impression("impression"),
    Click("click")
}
