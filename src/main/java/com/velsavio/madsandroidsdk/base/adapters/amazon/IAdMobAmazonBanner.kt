/*
 * Both the request and the result are Any, so callers cast the returned builder back to its own
 * type.
 */
package com.velsavio.madsandroidsdk.base.adapters.amazon

interface IAdMobAmazonBanner : IAmazonBanner, IAdMobAmazonBaseAd {
    /**
     * As setAdMobRequest, for a banner slot of the given size.
     */
    fun setAdMobRequest(request: Any, width: Int, height: Int): Any
}
