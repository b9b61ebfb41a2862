/*
 * Coroutine exception handler bound to one AMediationManager and registered under the given
 * context key; it turns an uncaught coroutine exception into an error log line and a printed stack
 * trace.
 */
package com.velsavio.madsandroidsdk.base.manager

import com.velsavio.madsandroidsdk.base.listener.FailureReason
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AMediationManagerExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val manager: AMediationManager,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val message = "MAdsSDK - ${manager.mediation.name} - Coroutine Exception - ${exception.message ?: "Unknown exception"}"
        // Only a manager that is still Initializing gets an Unknown failure reported, so
        // exceptions raised after initialization are just logged.
        if (manager.managerState == AMediationManager.ManagerState.Initializing) {
            manager.mediationInitializationFailure(FailureReason.Unknown, message)
        }
        MediationUtils.log(LogLevel.ERROR, message)
        exception.printStackTrace()
    }
}
