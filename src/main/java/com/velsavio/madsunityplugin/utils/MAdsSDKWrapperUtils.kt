/*
 * Translates between the SDK's ad format, banner position and banner size types and the integer
 * ids used across the static wrapper interface.
 */
package com.velsavio.madsunityplugin.utils

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.utils.BannerPosition
import com.velsavio.madsandroidsdk.utils.BannerSizeType

class MAdsSDKWrapperUtils {
    companion object {

        /**
         * The when has no else, so adding an AdFormat value fails compilation until it gets an id
         * here.
         */
        internal fun getAdFormatIdFromAdFormat(adFormat: AdFormat): Int {
            return when (adFormat) {
                AdFormat.Banner -> 1
                AdFormat.Interstitial -> 2
                AdFormat.RewardedVideo -> 4
                AdFormat.MREC -> 5
            }
        }

        /**
         * Ids 0 to 6 run top row, center, then bottom row; any other id returns null.
         */
        internal fun getBannerPositionfromId(bannerPositionId: Int): BannerPosition? {
            return when (bannerPositionId) {
                0 -> BannerPosition.TOP_START
                1 -> BannerPosition.TOP_CENTER_HORIZONTAL
                2 -> BannerPosition.TOP_END
                3 -> BannerPosition.CENTER
                4 -> BannerPosition.BOTTOM_START
                5 -> BannerPosition.BOTTOM_CENTER_HORIZONTAL
                6 -> BannerPosition.BOTTOM_END
                else -> null
            }
        }

        /**
         * 0 is standard and 1 is adaptive; other ids give null.
         */
        internal fun getBannerSizeType(sizeType: Int): BannerSizeType? {
            return when (sizeType) {
                0 -> BannerSizeType.STANDARD
                1 -> BannerSizeType.ADAPTIVE
                else -> null
            }
        }
    }
}
