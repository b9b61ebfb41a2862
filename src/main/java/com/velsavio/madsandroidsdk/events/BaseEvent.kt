/*
 * Both mutable fields start out empty, null and "", and callers set them after construction.
 */
package com.velsavio.madsandroidsdk.events

/**
 * An event by name with its parameters. config holds the payload model once built and _json its
 * encoded form.
 */
open class BaseEvent(val name: Enum<*>, val extraParameters: EventParameters) {
    var config: Any? = null
    var _json: String = ""
}
