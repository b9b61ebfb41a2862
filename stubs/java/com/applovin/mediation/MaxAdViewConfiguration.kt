/*
 * Stand-in for AppLovin MAX's MaxAdViewConfiguration and its builder: the adaptive type and width
 * a MaxAdView is made with.
 */
package com.applovin.mediation

class MaxAdViewConfiguration private constructor(val adaptiveType: AdaptiveType?, val adaptiveWidth: Int) {
    enum class AdaptiveType { ANCHORED }

    class Builder internal constructor() {
        private var adaptiveType: AdaptiveType? = null
        private var adaptiveWidth = -1

        fun setAdaptiveType(adaptiveType: AdaptiveType) = apply { this.adaptiveType = adaptiveType }
        fun setAdaptiveWidth(adaptiveWidth: Int) = apply { this.adaptiveWidth = adaptiveWidth }
        fun build() = MaxAdViewConfiguration(adaptiveType, adaptiveWidth)
    }

    companion object {
        fun builder() = Builder()
    }
}
