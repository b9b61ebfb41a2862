/*
 * The builder goes in and comes out as Any, so no network type is needed here.
 */
package com.velsavio.madsandroidsdk.base.adapters.amazon

interface IAdMobAmazonBaseAd : IAmazonBaseAd {
    /**
     * Adds the Amazon extras to an AdMob AdRequest.Builder and returns that builder.
     */
    fun setAdMobRequest(request: Any): Any
}
