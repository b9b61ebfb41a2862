package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Registered under CoroutineExceptionHandler.Key, so a coroutine context holding it routes
 * uncaught exceptions for this ad here.
 */
class ABaseMediationAdExceptionHandler(private val ad: ABaseMediationAd) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
    CoroutineExceptionHandler {
    /**
     *
     * Handles exceptions thrown within a coroutine scope. This function is an override from the
     * [CoroutineExceptionHandler] interface.
     *
     * If the current state of the ad is either "Displaying" or "Displayed", the ad is marked as
     * "Failed". The error message and stack trace of the exception are always logged.
     *
     * @param context the coroutine context in which the exception occurred.
     * @param exception the exception that was thrown within the coroutine scope.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // State changes only when display was under way; in other states the exception is just
        // logged.
        if (ad.currentState == ABaseMediationAd.AdState.Displaying || ad.currentState == ABaseMediationAd.AdState.Displayed)
            ad.adCurrentState = ABaseMediationAd.AdState.Failed
        // A null message is logged as "null".
        MediationUtils.log(LogLevel.ERROR, "${ad.adFormat.name} - Coroutine scope exception - ${exception.message}")
        exception.printStackTrace()
    }
}
