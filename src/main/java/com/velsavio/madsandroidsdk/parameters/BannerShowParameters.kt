package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.utils.BannerPosition

// The show parameters of a banner ad.
class BannerShowParameters private constructor(entryPointId: String, rewardToken: Map<String, String>?, val bannerPosition: BannerPosition, private val offsetX: Float, private val offsetY: Float, val width: Float) : AAdShowParameters(entryPointId, rewardToken) {
    // Builder helper class for BannerShowParameters. Allows creating a custom BannerShowParameters to be used to show a banner ad.
    class Builder {
        private var entryPointId: String
        private var rewardToken: Map<String, String>?
        private var bannerPosition: BannerPosition
        private var offsetX: Float
        private var offsetY: Float
        private var width: Float
        fun build(): BannerShowParameters {
            return BannerShowParameters(entryPointId, rewardToken, bannerPosition, offsetX, offsetY, width)
        }

        fun setBannerOffset(offsetX: Float, offsetY: Float): Builder {
            this.offsetX = offsetX
            this.offsetY = offsetY
            return this
        }

        fun setBannerPosition(position: BannerPosition): Builder {
            this.bannerPosition = position
            return this
        }

        fun setBannerWidth(width: Float): Builder {
            this.width = width
            return this
        }

        fun setEntryPointId(entryPointId: String?): Builder {
            this.entryPointId = entryPointId ?: ""
            return this
        }

        fun setRewardToken(rewardToken: Map<String, String>?): Builder {
            // The map is copied so the caller's later edits are not seen; null clears the token.
            this.rewardToken = rewardToken?.toMap()
            return this
        }

        init {
            rewardToken = null
            entryPointId = ""
            // Unless set, position is the default position, and both offsets and the width are 0f.
            bannerPosition = BannerPosition.getDefaultBannerPosition()
            offsetX = 0f
            offsetY = 0f
            width = 0f
        }
    }

    /**
     * Each read builds a new pair of the top (offsetY) and left (offsetX) offsets, the order in
     * which the banner applies them.
     */
    val offset: Pair<Float, Float>
        get() = Pair(offsetY, offsetX)

    companion object {
        // Helper function to safely cast between BannerShowParameters and AAdShowParameters.
        internal fun getBannerParameterFromAdShowParameter(showParameters: AAdShowParameters): BannerShowParameters {
            if (showParameters is BannerShowParameters) {
                return showParameters
            }
            // Non-banner parameters keep only the entry point id and reward token. Position,
            // offsets and width take the builder defaults, and the token map is copied again.
            return Builder()
                .setEntryPointId(showParameters.entryPointId)
                .setRewardToken(showParameters.rewardToken)
                .build()
        }
    }
}
