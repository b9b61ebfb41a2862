package com.velsavio.madsandroidsdk.base.interfaces

import android.content.Context

import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters

internal suspend inline fun ABaseMediationAd.loadAdInternal(parameters: AAdLoadParameters, context: Context) {
    delayLoadRetry(parameters)
        // The timer starts only after delayLoadRetry returns, so any retry wait does not count
        // toward the timeout.
        setAdLoadTimer(Configs.getLoadAdTimeout(adUnitId))
        preload(parameters)
        mediationLoadAd(context, parameters)
}
