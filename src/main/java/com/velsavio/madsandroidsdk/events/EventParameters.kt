/*
 * The map is exposed as is, and readers look values up by enum key.
 */
package com.velsavio.madsandroidsdk.events

/**
 * The values of an event by key. Keys of different enums (EventKey, TagName) share the map.
 */
class EventParameters {
    val parameters = mutableMapOf<Enum<*>, Any>()

    /**
     * Both setters write to the same map, so a key that is set twice keeps only its last value,
     * whatever its type.
     */
    fun setObject(key: Enum<*>, value: Any) {
        parameters[key] = value
    }

    fun setInt(key: Enum<*>, value: Int) {
        parameters[key] = value
    }
}
