/*
 * Stand-in for Amazon APS' DTBAdCallback: hears a bid request's answer.
 */
package com.amazon.device.ads

interface DTBAdCallback {
    fun onFailure(adError: AdError)
    fun onSuccess(dtbAdResponse: DTBAdResponse)
}
