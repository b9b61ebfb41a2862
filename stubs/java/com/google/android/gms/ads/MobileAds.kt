/*
 * Stand-in for Google Mobile Ads' MobileAds: initialization with a completion listener, the
 * global RequestConfiguration, and the ad inspector (its openings are counted in MobileAdsControl).
 */
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    private var configuration = RequestConfiguration.Builder().build()

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        MobileAdsControl.post { listener.onInitializationComplete(InitializationStatus()) }
    }

    fun getRequestConfiguration(): RequestConfiguration = configuration

    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        configuration = requestConfiguration
    }

    /** Opens the inspector; the listener hears its close. */
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        // Nothing opens here: the listener hears an errorless close at once, while the real
        // inspector waits for the user to close it.
        MobileAdsControl.adInspectorOpenCount++
        MobileAdsControl.post { listener.onAdInspectorClosed(null) }
    }
}

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}
