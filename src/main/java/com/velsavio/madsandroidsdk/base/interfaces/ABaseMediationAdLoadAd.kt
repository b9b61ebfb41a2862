package com.velsavio.madsandroidsdk.base.interfaces

import android.content.Context

import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters

/**
 * Single entry point for a load; the work is done in loadAdInternal.
 */
internal suspend inline fun ABaseMediationAd.loadAdTask(parameters: AAdLoadParameters, context: Context) {
    loadAdInternal(parameters, context)
}
