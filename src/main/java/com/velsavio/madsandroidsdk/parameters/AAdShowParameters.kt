package com.velsavio.madsandroidsdk.parameters

// AAdShowParameters is the base abstract class defining the show parameters of an ad.
abstract class AAdShowParameters internal constructor(val entryPointId: String, rewardToken: Map<String, String>?) {
    /**
     * Stored as passed in; the builders pass either a copy of the caller's map or null.
     */
    val rewardToken: Map<String, String>? = rewardToken
}
