/*
 * Sizes and places banner views inside a FrameLayout. Density conversions use the system-wide
 * display metrics, read once on first use. The tablet flag and the cutout insets are computed on
 * first request and kept in the companion for the life of the process. The layout helpers cast
 * layoutParams to FrameLayout.LayoutParams, so the view must already sit in a FrameLayout.
 * setViewPosition should run before setBannerViewScale, which picks its pivot from the gravity
 * stored there.
 */
package com.velsavio.madsandroidsdk.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.View
import android.widget.FrameLayout

import com.velsavio.madsandroidsdk.TabletResourceIds
import com.velsavio.madsandroidsdk.base.AdFormat

import kotlin.math.roundToInt

abstract class BannerUtils {
    companion object {
        const val BANNER_WIDTH = 320
        const val BANNER_HEIGHT = 50

        const val LEADERBOARD_WIDTH = 728
        const val LEADERBOARD_HEIGHT = 90

        const val MREC_BANNER_WIDTH = 300
        const val MREC_BANNER_HEIGHT = 250

        // Lazy initialization of displayMetrics
        private val displayMetrics: DisplayMetrics by lazy {
            // Read once, on the first conversion; later changes to the system metrics are not
            // picked up.
            getSystemDisplayMetrics()
        }

        /**
         * MREC takes priority over the device type; otherwise tablets get the leaderboard size and
         * phones the standard banner.
         */
        fun getBannerDefaultSize(context: Context, adFormat: AdFormat) : BannerDefaults {
            return if (adFormat == AdFormat.MREC) BannerDefaults.MREC
            else if (isTablet(context)) BannerDefaults.LEADERBOARD
            else BannerDefaults.BANNER
        }

        private fun getSystemDisplayMetrics(): DisplayMetrics {
            return Resources.getSystem().displayMetrics
        }

        /**
         * Converts density-independent pixels (dp) into device pixels (px).
         * @return the value (px).
         */
        fun dpToPx(value: Float): Int {
            // Rounds to the nearest pixel: at density 2.625, 50 dp gives 131.25, returned as 131
            // px.
            return (value * displayMetrics.density).roundToInt()
        }

        /**
         * Converts density-independent pixels (dp) into device pixels (px).
         * @return the value (px).
         */
        fun dpToPx(value: Int): Int {
            return (value * displayMetrics.density).roundToInt()
        }


        /**
         * Converts device pixels (px) into density-independent pixels (dp).
         * @return the value (dp).
         */
        fun pxToDp(value: Float): Int {
            // At density 3.0, 100 px gives 33.33, returned as 33 dp.
            return (value / displayMetrics.density).roundToInt()
        }


        /**
         * Converts device pixels (px) into density-independent pixels (dp).
         * @return the value (dp).
         */
        fun pxToDp(value: Int): Int {
            return (value / displayMetrics.density).roundToInt()
        }


        /**
         * Get display width in pixels.
         * @return display width in pixels.
         */
        val displayWidthInPixels: Int
            get() = displayMetrics.widthPixels

        /**
         * Null until isTablet resolves a context; after that every call returns the stored answer
         * and ignores any context passed in.
         */
        private var cachedIsTablet: Boolean? = null

        /**
         * Returns true if device is a tablet, otherwise false
         *
         * @param context application context
         * @return true is device is a tablet else false
         */
        fun isTablet(context: Context? = null): Boolean {
            if(cachedIsTablet != null) {
                return cachedIsTablet!!
            }

            // Falls back to the context held by MediationUtils; with neither, it answers false
            // without caching, so a later call can still resolve it.
            val targetContext = context ?: MediationUtils.getContext() ?: return false

            val isTablet = targetContext.resources.getBoolean(TabletResourceIds.isTablet)
            cachedIsTablet = isTablet
            return isTablet
        }

        /**
         * Filled by the first getSafeInsets call and reused for every activity afterwards.
         */
        private var safeInsets: BannerInsets? = null


        internal fun getSafeInsets(activity: Activity): BannerInsets {

            safeInsets?.let {
                return it
            }

           // Cached before the cutout lookup, so a missing window, root insets or cutout leaves
           // the values BannerInsets() starts with.
           safeInsets = BannerInsets()

            // Display cutouts exist only from API 28 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.window?.let {
                    // rootWindowInsets is null until the decor view is attached, and then nothing
                    // is copied.
                    val displayCutout = it.decorView?.rootWindowInsets?.displayCutout

                    displayCutout?.let { cutout ->
                        safeInsets?.top = cutout.safeInsetTop
                        safeInsets?.left = cutout.safeInsetLeft
                        safeInsets?.bottom = cutout.safeInsetBottom
                        safeInsets?.right = cutout.safeInsetRight
                    }
                }
            }

            return safeInsets!!
        }


        /**
         * Only top and left margins are applied; the device's bottom and right insets are not
         * used.
         */
        internal fun setBannerSafeInsets(
            activity: Activity,
            bannerView: View,
            position: BannerPosition,
            topOffset: Int,
            leftOffset: Int
        ): BannerInsets {

            val deviceInsets = getSafeInsets(activity)

            val bannerInsets = BannerInsets()
            when (position) {

                BannerPosition.TOP_START, BannerPosition.TOP_CENTER_HORIZONTAL, BannerPosition.TOP_END -> {
                    // Keeps a top-anchored banner below the cutout: a 0 px offset with an 80 px
                    // safe top inset gives 80, while a 100 px offset stays 100.
                    bannerInsets.top = if (topOffset <= deviceInsets.top) deviceInsets.top else topOffset
                    bannerInsets.left = leftOffset
                }

                else -> {
                    bannerInsets.top = topOffset
                    bannerInsets.left = leftOffset
                }
            }

            // Apply the margin
            val layoutParams = bannerView.layoutParams as FrameLayout.LayoutParams
            // Mutates the existing params object; any other layoutParams type makes the cast
            // throw.
            layoutParams.topMargin = bannerInsets.top
            layoutParams.leftMargin = bannerInsets.left

            return bannerInsets
        }


        internal fun setViewPosition(
            internalView: View,
            position: BannerPosition
        ) {
            val layoutParams = internalView.layoutParams as FrameLayout.LayoutParams
            // setBannerViewScale later reads this gravity to choose its pivot.
            layoutParams.gravity = position.gravity
        }

        internal fun setBannerViewScale(
            bannerView: View,
            defaultSizeInPixels: Size,
            width: Float,
        ): Size {
            val widthInPixels = dpToPx(width)
            // The width is converted from dp to px. A value of zero or less, or one wider than the
            // default, falls back to the default width, so the banner is never enlarged.
            val relativeWidth = if (widthInPixels in 1..defaultSizeInPixels.width) widthInPixels else defaultSizeInPixels.width
            val relativeHeight = if (relativeWidth < defaultSizeInPixels.width) {
                // Keeps the default aspect ratio: a 960x150 px default with 160 dp at density 3
                // gives 480 px, ratio 0.5 and height 75.
                val ratio = relativeWidth.toFloat() / defaultSizeInPixels.width.toFloat()
                (defaultSizeInPixels.height * ratio).roundToInt()
            } else {
                defaultSizeInPixels.height
            }

            val relativeSize = Size(relativeWidth, relativeHeight)

            val widthIsEqualOrBiggerThanDefault = relativeSize.width >= defaultSizeInPixels.width
            // At full width, scale resets to 1 and the pivot is centred on the view's current
            // size. The default size is returned before the gravity pivots are applied.
            if (widthIsEqualOrBiggerThanDefault) {
                bannerView.scaleX = 1.0f
                bannerView.scaleY = 1.0f
                bannerView.pivotX = bannerView.width.toFloat() / 2
                bannerView.pivotY = bannerView.height.toFloat() / 2
                return defaultSizeInPixels
            } else {
                val scale = relativeSize.width.toFloat() / defaultSizeInPixels.width.toFloat()

                bannerView.scaleX = scale
                bannerView.scaleY = scale
            }

            val layoutParams = bannerView.layoutParams as FrameLayout.LayoutParams

            // The pivot sits on the edge or corner that the gravity anchors, measured on the
            // unscaled default size, so the shrunken banner stays against that edge. A gravity
            // matching none of these cases leaves the pivot unchanged.
            when (layoutParams.gravity) {
                BannerPosition.TOP_START.gravity -> {
                    bannerView.pivotX = 0F
                    bannerView.pivotY = 0F
                }
                BannerPosition.TOP_CENTER_HORIZONTAL.gravity -> {
                    bannerView.pivotX = defaultSizeInPixels.width.toFloat()/2
                    bannerView.pivotY = 0F
                }
                BannerPosition.TOP_END.gravity -> {
                    bannerView.pivotX = defaultSizeInPixels.width.toFloat()
                    bannerView.pivotY = 0F
                }
                BannerPosition.CENTER.gravity -> {
                    bannerView.pivotX = defaultSizeInPixels.width.toFloat()/2
                    bannerView.pivotY = defaultSizeInPixels.height.toFloat()/2
                }
                BannerPosition.BOTTOM_START.gravity -> {
                    bannerView.pivotX = 0F
                    bannerView.pivotY = defaultSizeInPixels.height.toFloat()
                }
                BannerPosition.BOTTOM_CENTER_HORIZONTAL.gravity -> {
                    bannerView.pivotX = defaultSizeInPixels.width.toFloat()/2
                    bannerView.pivotY = defaultSizeInPixels.height.toFloat()
                }
                BannerPosition.BOTTOM_END.gravity -> {
                    bannerView.pivotX = defaultSizeInPixels.width.toFloat()
                    bannerView.pivotY = defaultSizeInPixels.height.toFloat()
                }
            }

            // This is the visible size after scaling, 480x75 px in the example above, not the
            // view's layout size.
            return relativeSize
        }

    }
}
