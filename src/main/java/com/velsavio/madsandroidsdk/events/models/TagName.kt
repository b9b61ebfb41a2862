/*
 * Tag names that go into metric points and the shared header. Through @SerialName, each constant
 * serializes as its snake_case key, e.g. PostBidPercentage becomes "post_bid_percentage". The same
 * constants also key EventParameters.
 */
package com.velsavio.madsandroidsdk.events.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TagName {
    @SerialName("ad_format") AdFormat,
    @SerialName("ad_unit") AdUnit,
    @SerialName("ad_unit_type") AdUnitType,
    @SerialName("app_key") AppKey,
    @SerialName("bundle_id") BundleId,
    @SerialName("cached") Cached,
    @SerialName("client_version") ClientVersion,
    @SerialName("mediator") Mediator,
    @SerialName("network") Network,
    @SerialName("post_bid_percentage") PostBidPercentage,
    @SerialName("segment") Segment,
}
