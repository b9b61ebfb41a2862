/*
 * Defines the callbacks an ad reports through its life. Load results carry only the ad info, plus
 * an error string on failure. Every impression, click, show, dismiss and show-failure event also
 * carries an entryPointId string, and an impression additionally carries its ImpressionData.
 */
package com.velsavio.madsandroidsdk.base.listener

import com.velsavio.madsandroidsdk.base.ImpressionData
import com.velsavio.madsandroidsdk.base.MediationAdInfo

/**
 * Events of an ad's load and show.
 */
interface IMediationAdEventListener {
    fun onAdLoaded(adInfo: MediationAdInfo)

    fun onAdLoadFailed(adInfo: MediationAdInfo, error: String)

    fun onAdImpressionRegistered(adInfo: MediationAdInfo, impressionData: ImpressionData, entryPointId: String)

    fun onAdClicked(adInfo: MediationAdInfo, entryPointId: String)

    fun onAdShown(adInfo: MediationAdInfo, entryPointId: String)

    fun onAdDismissed(adInfo: MediationAdInfo, entryPointId: String)

    fun onAdShowFailed(adInfo: MediationAdInfo, error: String, entryPointId: String)
}
