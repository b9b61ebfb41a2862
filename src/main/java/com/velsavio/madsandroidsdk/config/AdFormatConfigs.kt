/*
 * Models each mediation's ad unit setup, decoded with kotlinx.serialization. Each format holds a
 * list of standard units and an optional post-bid unit. Every optional field defaults to null, so
 * keys missing from the JSON decode without error, and SerialName maps the snake_case keys. Only
 * adUnitId is required in both unit types, so decoding fails when it is absent.
 */
package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The ad units of one mediation, per ad format.
 */
@Serializable
data class AdFormatConfigs(
    val banner: AdUnitsConfig? = null,
    val mrec: AdUnitsConfig? = null,
    val interstitial: AdUnitsConfig? = null,
    @SerialName("rewarded_video")
    val rewardedVideo: AdUnitsConfig? = null,
)

/**
 * Exposes the generated serializer by delegation under an internal object, so code inside the
 * module can pass it wherever a KSerializer<AdFormatConfigs> is needed.
 */
internal object AdFormatConfigsSerializer : KSerializer<AdFormatConfigs> by AdFormatConfigs.serializer()

/**
 * The standard ad units of a format, loaded in turn, and the post-bid unit loaded with price floors.
 */
@Serializable
data class AdUnitsConfig(
    val standard: List<StandardAdUnitConfig>? = null,
    @SerialName("post_bid")
    val postBid: PostBidAdUnitConfig? = null,
)

/**
 * A standard ad unit. Timeouts are in seconds; a missing value takes Configs' default.
 */
@Serializable
data class StandardAdUnitConfig(
    @SerialName("ad_unit_id")
    val adUnitId: String,
    val retries: Int? = null,
    val timeout: Double? = null,
    @SerialName("preload_buffer")
    val preloadBuffer: Int? = null,
    @SerialName("preload_timeout")
    val preloadTimeout: Double? = null,
    @SerialName("amazon_ad_unit_id")
    val amazonAdUnitId: String? = null,
    @SerialName("placement_id")
    val placementId: String? = null,
    @SerialName("mediation_key")
    val mediationKey: String? = null,
)

/**
 * The post-bid ad unit: its price floors are percentages of the best standard ad's revenue.
 */
@Serializable
data class PostBidAdUnitConfig(
    @SerialName("ad_unit_id")
    val adUnitId: String,
    val floors: List<Double>? = null,
    val timeout: Double? = null,
    @SerialName("amazon_ad_unit_id")
    val amazonAdUnitId: String? = null,
    @SerialName("placement_id")
    val placementId: String? = null,
    @SerialName("mediation_key")
    val mediationKey: String? = null,
)
