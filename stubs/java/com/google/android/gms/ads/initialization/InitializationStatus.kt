/*
 * Stand-in for Google Mobile Ads' InitializationStatus and OnInitializationCompleteListener: what
 * MobileAds.initialize hands its listener when it completes (the callers read nothing from it).
 */
package com.google.android.gms.ads.initialization

/**
 * Empty, unlike the SDK's status, which maps each adapter to its state.
 */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
