/*
 * Stand-in for AppLovin MAX's MaxAdViewConfiguration and its builder, which take the adaptive type
 * and width a MaxAdView is made with (the stand-in view does not use them).
 */
package com.applovin.mediation

class MaxAdViewConfiguration private constructor() {
    enum class AdaptiveType { ANCHORED }

    class Builder internal constructor() {
        fun setAdaptiveType(adaptiveType: AdaptiveType) = this
        fun setAdaptiveWidth(adaptiveWidth: Int) = this
        fun build() = MaxAdViewConfiguration()
    }

    companion object {
        fun builder() = Builder()
    }
}
