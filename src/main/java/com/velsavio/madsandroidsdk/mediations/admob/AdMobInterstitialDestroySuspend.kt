/*
 * Detaches both callbacks from the held interstitial and clears it, returning null when none was
 * held.
 */
package com.velsavio.madsandroidsdk.mediations.admob

internal suspend fun AdMobInterstitialAd.destroyInterstitialAd(): Unit? {
    return interstitialAd?.let {
        it.fullScreenContentCallback = null
        it.onPaidEventListener = null
        interstitialAd = null
    }
}
