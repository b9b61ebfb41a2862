/*
 * Stand-in for the AdSurge SDK's request settings (AdConfig and its Builder): whether the request
 * is a test request.
 */
package com.adsurge.adn.ads

class AdConfig private constructor(val isTestMode: Boolean) {
    class Builder {
        private var testMode = false

        fun setTestMode(testMode: Boolean): Builder = apply { this.testMode = testMode }

        fun build(): AdConfig = AdConfig(testMode)
    }
}
