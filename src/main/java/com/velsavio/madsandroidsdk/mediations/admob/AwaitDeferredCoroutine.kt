/*
 * Suspends the caller until the deferred completes, then returns its value.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import kotlinx.coroutines.CompletableDeferred

internal object AwaitDeferredCoroutine {
    suspend fun awaitDeferred(deferred: CompletableDeferred<Any?>): Any? =
        deferred.await()
}
