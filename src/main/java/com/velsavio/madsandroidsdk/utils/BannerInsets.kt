/*
 * All four insets start at 0 and are set field by field.
 */
package com.velsavio.madsandroidsdk.utils

/**
 * Insets of a banner from the screen's edges, in pixels.
 */
class BannerInsets {
    var top: Int = 0
    var left: Int = 0
    var bottom: Int = 0
    var right: Int = 0
}
