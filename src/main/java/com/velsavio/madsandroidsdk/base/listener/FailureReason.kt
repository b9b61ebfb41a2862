/*
 * Names why initialization failed; mediationInitializationFailure pairs one with a message in
 * InitializationFailure.
 */
package com.velsavio.madsandroidsdk.base.listener

/**
 * Why the SDK failed to initialize.
 */
enum class FailureReason {
    Unknown,
    InvalidAppKey,
    InvalidMediation,
    MediationNotAvailable,
    LiveOpsConfigurationUnavailable,
    ConfigurationJsonParseFailure,
}
