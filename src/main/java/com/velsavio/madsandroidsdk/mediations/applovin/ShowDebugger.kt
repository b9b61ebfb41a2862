/*
 * Opens the mediation debugger of the AppLovin SDK instance that AppLovinMediationManager shares.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

/**
 * Does nothing while AppLovinMediationManager.appLovinSdk is null.
 */
suspend fun showDebugger() {
    AppLovinMediationManager.appLovinSdk?.showMediationDebugger()
}
