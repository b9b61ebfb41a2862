/*
 * Banner slots inherit a format that is fixed to Banner unless overridden.
 */
package com.velsavio.madsandroidsdk.base.adapters.amazon

import com.velsavio.madsandroidsdk.base.AdFormat

interface IAmazonBanner : IAmazonBaseAd {
    override val adFormat: AdFormat
        get() = AdFormat.Banner
}
