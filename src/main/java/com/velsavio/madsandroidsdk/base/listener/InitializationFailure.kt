/*
 * Pairs the reason for a failed initialization with a message describing it.
 */
package com.velsavio.madsandroidsdk.base.listener

data class InitializationFailure(
    val reason: FailureReason,
    val message: String,
)
