/*
 * Pairs an enum key with a value of any type.
 */
package com.velsavio.madsandroidsdk.events

data class Parameter(val name: Enum<*>, val value: Any)
