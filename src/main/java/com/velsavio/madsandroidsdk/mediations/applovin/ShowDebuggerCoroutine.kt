package com.velsavio.madsandroidsdk.mediations.applovin

/**
 * Does nothing while AppLovinMediationManager.sdk is null.
 */
suspend fun showDebugger() {
    AppLovinMediationManager.sdk?.showMediationDebugger()
}
