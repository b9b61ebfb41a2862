/*
 * Stand-in for AppLovin MAX's AppLovinPrivacySettings: keeps the user consent and do-not-sell flags
 * as set (null until set). The setters are static, as the AdMob mediation calls them by reflection.
 */
package com.applovin.sdk

object AppLovinPrivacySettings {
    var hasUserConsent: Boolean? = null
        private set
    var doNotSell: Boolean? = null
        private set

    @JvmStatic
    fun setHasUserConsent(hasUserConsent: Boolean) {
        this.hasUserConsent = hasUserConsent
    }

    @JvmStatic
    fun setDoNotSell(doNotSell: Boolean) {
        this.doNotSell = doNotSell
    }
}
