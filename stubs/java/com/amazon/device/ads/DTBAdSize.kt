/*
 * Stand-in for Amazon APS' DTBAdSize and its DTBVideo: the size and slot uuid a bid is asked for.
 */
package com.amazon.device.ads

open class DTBAdSize(val width: Int, val height: Int, val slotUUID: String) {
    class DTBVideo(width: Int, height: Int, slotUUID: String) : DTBAdSize(width, height, slotUUID)
}
