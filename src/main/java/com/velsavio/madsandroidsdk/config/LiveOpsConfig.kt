package com.velsavio.madsandroidsdk.config

import android.annotation.SuppressLint
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys use snake_case serial names. No field has a default, so decoding fails if any of the four
 * is absent.
 */
@SuppressLint("UnsafeOptInUsageError")
@Serializable
/**
 * The LiveOps configuration loaded by the SDK
 *
 * @property mAdsKey MAds App Key related to this configuration
 * @property name Name of the configuration
 * @property mediations The Mediation Groups available for this configuration
 * @property sdkSettings Global options for the SDK
 */
data class LiveOpsConfig(
    @SerialName("m_ads_key")
    val mAdsKey: String,
    val name: String,
    val mediations: ConfigGroups,
    @SerialName("sdk_settings")
    val sdkSettings: GlobalConfig,
)
