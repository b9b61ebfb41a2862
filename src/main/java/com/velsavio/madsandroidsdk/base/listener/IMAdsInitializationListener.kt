/*
 * Receives a manager's initialization result, either success or a failure with its reason and
 * message.
 */
package com.velsavio.madsandroidsdk.base.listener

/**
 * Told how MAdsSDK.initialize ended.
 */
interface IMAdsInitializationListener {
    fun onInitialized()

    fun onFailedToInitialize(failureReason: InitializationFailure)
}
