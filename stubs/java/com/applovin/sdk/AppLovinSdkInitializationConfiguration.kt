/*
 * Stand-in for AppLovin MAX's AppLovinSdkInitializationConfiguration and its builder: the SDK key,
 * mediation provider, ad unit ids and test device ids an initialization is given.
 */
package com.applovin.sdk

class AppLovinSdkInitializationConfiguration private constructor(
    val sdkKey: String,
    val mediationProvider: String?,
    val adUnitIds: List<String>,
    val testDeviceAdvertisingIds: List<String>
) {
    class Builder internal constructor(private val sdkKey: String) {
        private var mediationProvider: String? = null
        private var adUnitIds: List<String> = emptyList()
        private var testDeviceAdvertisingIds: List<String> = emptyList()

        fun setMediationProvider(mediationProvider: String) = apply { this.mediationProvider = mediationProvider }
        fun setAdUnitIds(adUnitIds: List<String>) = apply { this.adUnitIds = adUnitIds.toList() }
        fun setTestDeviceAdvertisingIds(ids: List<String>) = apply { testDeviceAdvertisingIds = ids.toList() }
        fun build() = AppLovinSdkInitializationConfiguration(sdkKey, mediationProvider, adUnitIds, testDeviceAdvertisingIds)
    }

    companion object {
        fun builder(sdkKey: String) = Builder(sdkKey)
    }
}
