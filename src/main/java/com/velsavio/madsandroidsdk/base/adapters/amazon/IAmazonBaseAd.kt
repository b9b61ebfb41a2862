/*
 * A pre-bid slot names its own ad unit id and the format it serves.
 */
package com.velsavio.madsandroidsdk.base.adapters.amazon

import com.velsavio.madsandroidsdk.base.AdFormat

/**
 * An Amazon pre-bid slot that a mediation's ad attaches to its own request.
 */
interface IAmazonBaseAd {
    val amazonAdUnitId: String
    val adFormat: AdFormat
}
