/*
 * Pairs a TagName, serialized under its snake_case name, with a string value.
 */
package com.velsavio.madsandroidsdk.events.models

import kotlinx.serialization.Serializable

@Serializable
data class EventTag(val name: TagName, val value: String)
