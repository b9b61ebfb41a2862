/*
 * Pairs one listener with one failure so the failure callback can run later, as from the coroutine
 * launched in failInitialization.
 */
package com.velsavio.madsandroidsdk.mediation

import com.velsavio.madsandroidsdk.base.listener.IMAdsInitializationListener
import com.velsavio.madsandroidsdk.base.listener.InitializationFailure

class NotifyFailureJob(
    private val listener: IMAdsInitializationListener,
    private val failure: InitializationFailure
) {

    fun run() {
        listener.onFailedToInitialize(failure)
    }
}
