package com.velsavio.madsandroidsdk.parameters

// The show parameters of an ad.
class AdShowParameters private constructor(entryPointId: String, rewardToken: Map<String, String>?) : AAdShowParameters(entryPointId, rewardToken) {
    // Builder helper class for AdShowParameters. Allows creating a custom AdShowParameters to be used to show an ad.
    class Builder {
        private var entryPointId: String
        private var rewardToken: Map<String, String>?
        fun build(): AdShowParameters {
            return AdShowParameters(entryPointId, rewardToken)
        }

        fun setEntryPointId(entryPointId: String?): Builder {
            // A null entry point id is stored as an empty string, so the built parameters never
            // hold null here.
            this.entryPointId = entryPointId ?: ""
            return this
        }

        fun setRewardToken(rewardToken: Map<String, String>?): Builder {
            // The map is copied, so later changes to the caller's map do not reach the built
            // parameters; null clears the token.
            this.rewardToken = rewardToken?.toMap()
            return this
        }

        init {
            rewardToken = null
            entryPointId = ""
        }
    }
}
