package com.velsavio.madsandroidsdk.base

import com.velsavio.madsandroidsdk.base.features.BaseAdPostBidHandler
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.mediation.Network

/**
 * Class used to store specific current ad data info that will be passed to the ad event listeners
*/
class MediationAdInfo(
    //The mAds defined ad unit id
    val adUnitId: String,
    //MAds request id assigned to the ad event
    val requestId: String = "",
    //Size of the percentage at which this request the ad was loaded
    val postBidPercentage: Double? = null,
    //The name of the network that loaded the ad
    network: String? = null,
    //The network Placement
    val networkPlacement: String = "",
    //The revenue generated
    revenue: Double = 0.0
){
    /**
     * A null or empty network name becomes "unknown" and is never resolved.
     */
    val networkName: String = if (!network.isNullOrEmpty()) Network.resolveNetworkName(network) else "unknown"

    /**
     * The revenue can be changed only inside this module, after construction.
     */
    var revenue: Double = revenue
        internal set

    /**
     * Creates info with an empty ad unit id and every other field at its default.
     */
    constructor() : this("")

    /**
     * Null arguments become "" and 0.0. The post-bid percentage stays null when the ad has no
     * post-bid handler.
     */
    constructor(
        baseAd: ABaseMediationAd,
        networkName: String? = null,
        networkPlacement: String? = null,
        revenue: Double? = null
    ) : this(
        adUnitId = baseAd.adUnitId,
        requestId = baseAd.requestId,
        postBidPercentage = baseAd.postBidHandler?.currentPostBidPercentage,
        network = networkName,
        networkPlacement = networkPlacement ?: "",
        revenue = revenue ?: 0.0
    )

    /**
     * An empty companion gives a target for companion extension functions.
     */
    companion object
}
