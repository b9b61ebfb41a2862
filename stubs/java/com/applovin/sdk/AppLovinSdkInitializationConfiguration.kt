/*
 * Stand-in for AppLovin MAX's AppLovinSdkInitializationConfiguration and its builder: the SDK key
 * and ad unit ids an initialization is given (the mediation provider and test device ids are taken
 * and not kept).
 */
package com.applovin.sdk

class AppLovinSdkInitializationConfiguration private constructor(val sdkKey: String, val adUnitIds: List<String>) {
    class Builder internal constructor(private val sdkKey: String) {
        private var adUnitIds: List<String> = emptyList()

        fun setMediationProvider(mediationProvider: String) = this
        fun setAdUnitIds(adUnitIds: List<String>) = apply { this.adUnitIds = adUnitIds.toList() }
        fun setTestDeviceAdvertisingIds(ids: List<String>) = this
        fun build() = AppLovinSdkInitializationConfiguration(sdkKey, adUnitIds)
    }

    companion object {
        fun builder(sdkKey: String) = Builder(sdkKey)
    }
}
