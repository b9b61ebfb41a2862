/*
 * Stand-in for Amazon APS' DTBAdResponse: the bid answered for a request's sizes.
 */
package com.amazon.device.ads

class DTBAdResponse(val adSizes: List<DTBAdSize>)
