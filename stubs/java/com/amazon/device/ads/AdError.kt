/*
 * Stand-in for Amazon APS' AdError: why a bid request failed.
 */
package com.amazon.device.ads

class AdError(val message: String)
