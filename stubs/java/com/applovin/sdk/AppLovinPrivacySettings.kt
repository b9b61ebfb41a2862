/*
 * Stand-in for AppLovin MAX's AppLovinPrivacySettings: keeps the user consent and do-not-sell flags
 * as set (null until set).
 */
package com.applovin.sdk

object AppLovinPrivacySettings {
    var hasUserConsent: Boolean? = null
        private set
    var doNotSell: Boolean? = null
        private set

    fun setHasUserConsent(hasUserConsent: Boolean) {
        this.hasUserConsent = hasUserConsent
    }

    fun setDoNotSell(doNotSell: Boolean) {
        this.doNotSell = doNotSell
    }
}
