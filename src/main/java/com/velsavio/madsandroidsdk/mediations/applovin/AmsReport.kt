/*
 * Holds one ad event, a click or an impression, for reporting; the last three fields start empty
 * or zero and are filled in after construction.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

import com.velsavio.madsandroidsdk.base.AdFormat

data class AmsReport(
    val eventId: AdEventType,
    val traceId: String,
    val timestamp: Long,
    val adScene: AdFormat,
    val adUnitId: String,
    var placementId: String = "",
    var adnName: String = "",
    var revenue: Double = 0.0
) {
    /**
     * Labels use the same snake_case keys as the report maps built from this object.
     */
    override fun toString(): String {
        return "AMSReport(event_id=$eventId, trace_id=$traceId, timestamp=$timestamp, ad_scene=$adScene, ad_unit_id=$adUnitId, placement_id=$placementId, adn_name=$adnName, revenue=$revenue)"
    }
}
