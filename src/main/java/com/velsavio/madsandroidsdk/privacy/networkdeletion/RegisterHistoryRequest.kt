/*
 * Request body that pairs user, device, bundle and platform identifiers with ad network ids; each
 * property serializes under its @SerialName key.
 */
package com.velsavio.madsandroidsdk.privacy.networkdeletion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RegisterHistoryRequest(

    @SerialName("user_id")
    val userId: String,

    @SerialName("device_id")
    val deviceId: String,

    @SerialName("bundle_id")
    val bundleId: String,

    @SerialName("platform")
    val platform: String,

    @SerialName("ad_network_ids")
    val adNetworkIds: List<String>
)
