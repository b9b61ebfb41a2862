/*
 * Adds expand and collapse events to the shared ad callbacks; both carry the ad info and the entry
 * point id.
 */
package com.velsavio.madsandroidsdk.base.listener

import com.velsavio.madsandroidsdk.base.MediationAdInfo

/**
 * Events of a banner or MREC, which may also expand and collapse.
 */
interface IMediationAdBannerEventListener : IMediationAdEventListener {
    fun onAdExpanded(adInfo: MediationAdInfo, entryPointId: String)

    fun onAdCollapsed(adInfo: MediationAdInfo, entryPointId: String)
}
