/*
 * Starts an asynchronous AdMob rewarded ad load for mediationAd. It builds the request extras and
 * lets an attached Amazon ad adjust the request. The outcome is reported later through
 * mediationAd.adListener, not returned from this call.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd

internal object LoadRewardedAdCoroutine {

    suspend fun loadRewardedAd(mediationAd: AdMobRewardedVideoAd, context: Context) {
        val extras = Bundle()
        // Only an explicit true adds the "rdp" extra; a null or false value leaves the bundle
        // empty.
        if (AdMobPrivacyHelper.rdpEnabled == true) {
            extras.putInt("rdp", 1)
        }
        // Build the default AdMob request; the Amazon ad may hand back its own builder to use instead.
        val defaultRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        // If the Amazon ad is absent, or its result is not an AdRequest.Builder, the default
        // builder is used.
        val adRequest = (mediationAd.amazonBaseAd?.setAdMobRequest(defaultRequest) as? AdRequest.Builder)
            ?: defaultRequest
        RewardedAd.load(
            context,
            mediationAd.adUnitId,
            adRequest.build(),
            mediationAd.adListener
        )
    }
}
