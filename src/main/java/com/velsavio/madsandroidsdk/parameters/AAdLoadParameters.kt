package com.velsavio.madsandroidsdk.parameters

// AAdLoadParameters is the base abstract class defining the load parameters of an ad.
abstract class AAdLoadParameters {
    /**
     * Internal retry and priority state, copied field by field when the parameters are converted
     * to BannerLoadParameters.
     */
    internal var isRetrying: Boolean = false
    internal var retryCounter: Int = 0
    internal var highPriority = false
}
