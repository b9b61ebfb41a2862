/*
 * Suspends until the Deferred completes and returns its value.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import kotlinx.coroutines.Deferred

internal suspend fun <T> Deferred<T>.awaitDeferred(): T {
    return await()
}
