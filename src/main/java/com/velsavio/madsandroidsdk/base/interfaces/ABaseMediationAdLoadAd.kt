package com.velsavio.madsandroidsdk.base.interfaces

import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters

/**
 * Single entry point for a load; the work is done in loadAdInternal.
 */
internal suspend inline fun ABaseMediationAd.loadAdTask(parameters: AAdLoadParameters) {
    loadAdInternal(parameters)
}
