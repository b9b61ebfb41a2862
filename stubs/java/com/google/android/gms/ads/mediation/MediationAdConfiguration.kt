/*
 * Stand-in for Google Mobile Ads' mediation ad configurations: what the host gives an adapter for
 * one load (the context, the server parameters set for the ad source, whether it is a test
 * request), one class per format.
 */
package com.google.android.gms.ads.mediation

import android.content.Context
import android.os.Bundle

/**
 * Carries only these three values, while the SDK's configuration also gives the bid response, the
 * mediation extras and the child-directed tag.
 */
open class MediationAdConfiguration(
    val context: Context,
    val serverParameters: Bundle,
    val isTestRequest: Boolean
)

class MediationBannerAdConfiguration(context: Context, serverParameters: Bundle, isTestRequest: Boolean) :
    MediationAdConfiguration(context, serverParameters, isTestRequest)

class MediationInterstitialAdConfiguration(context: Context, serverParameters: Bundle, isTestRequest: Boolean) :
    MediationAdConfiguration(context, serverParameters, isTestRequest)

class MediationRewardedAdConfiguration(context: Context, serverParameters: Bundle, isTestRequest: Boolean) :
    MediationAdConfiguration(context, serverParameters, isTestRequest)

class MediationNativeAdConfiguration(context: Context, serverParameters: Bundle, isTestRequest: Boolean) :
    MediationAdConfiguration(context, serverParameters, isTestRequest)
