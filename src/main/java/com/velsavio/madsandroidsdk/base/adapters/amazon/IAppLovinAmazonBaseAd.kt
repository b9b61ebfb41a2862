/*
 * Adds to the Amazon base ad a load that reports through a callback.
 */
package com.velsavio.madsandroidsdk.base.adapters.amazon

import android.content.Context

internal interface IAppLovinAmazonBaseAd : IAmazonBaseAd {
    fun loadAd(context: Context, listener: (success: Boolean?, response: Any) -> Unit)
}
