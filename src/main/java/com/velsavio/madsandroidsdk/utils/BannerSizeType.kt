/*
 * STANDARD is the default, and @JvmStatic exposes it to Java callers.
 */
package com.velsavio.madsandroidsdk.utils

/**
 * STANDARD banners take their format's fixed size; ADAPTIVE ones fit the width asked for.
 */
enum class BannerSizeType {
    STANDARD,
    ADAPTIVE;

    companion object {
        @JvmStatic
        fun getDefaultBannerSizeType(): BannerSizeType = STANDARD
    }
}
