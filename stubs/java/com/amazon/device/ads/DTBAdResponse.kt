/*
 * Stand-in for Amazon APS' DTBAdResponse: the bid answered for a request's sizes and ad network.
 */
package com.amazon.device.ads

class DTBAdResponse(val adSizes: List<DTBAdSize>, val adNetworkInfo: DTBAdNetworkInfo)
