package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.utils.BannerSizeType

// The load parameters of a banner ad.
class BannerLoadParameters(val bannerSizeType: BannerSizeType = BannerSizeType.getDefaultBannerSizeType(), val bannerAdaptiveWidth: Float = 0f) : AAdLoadParameters() {
    // Builder helper class for BannerLoadParameters. Allows creating a custom BannerLoadParameters to be used to load a banner ad.
    class Builder {
        private var bannerSizeType: BannerSizeType
        private var bannerAdaptiveWidth: Float
        fun build(): BannerLoadParameters {
            return BannerLoadParameters(bannerSizeType, bannerAdaptiveWidth)
        }

        /**
         * Stays 0f unless set, the same value the constructor defaults to.
         */
        fun setBannerAdaptiveWidth(width: Float): Builder {
            this.bannerAdaptiveWidth = width
            return this
        }

        fun setBannerSizeType(bannerSizeType: BannerSizeType): Builder {
            this.bannerSizeType = bannerSizeType
            return this
        }

        init {
            bannerSizeType = BannerSizeType.getDefaultBannerSizeType()
            bannerAdaptiveWidth = 0f
        }
    }

    companion object {
        // Helper function to safely cast between BannerLoadParameters and AAdLoadParameters.
        internal fun getBannerParameterFromAdLoadParameter(loadParameters: AAdLoadParameters): BannerLoadParameters {
            // An existing banner instance is returned as is, without copying it.
            if (loadParameters is BannerLoadParameters) {
                return loadParameters
            }
            // Other parameter types get the default size type and a zero adaptive width.
            val bannerLoadParameters = BannerLoadParameters()
            // Priority and retry state are carried over so retry counting continues after the
            // conversion.
            bannerLoadParameters.highPriority = loadParameters.highPriority
            bannerLoadParameters.retryCounter = loadParameters.retryCounter
            bannerLoadParameters.isRetrying = loadParameters.isRetrying
            return bannerLoadParameters
        }
    }
}
