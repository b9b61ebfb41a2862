package com.velsavio.madsandroidsdk.base.adapters.amazon

import android.content.Context

internal interface IAppLovinAmazonBanner : IAmazonBanner {
    /**
     * The result arrives through listener: true with the Amazon response, false with the Amazon
     * error, null with a stored result replayed.
     */
    fun loadAd(context: Context, width: Int, height: Int, listener: (success: Boolean?, response: Any) -> Unit)
}
