/*
 * Turns an AmsReport into the flat field map that AppLovinUtils.sendReport takes.
 */
package com.velsavio.madsandroidsdk.mediations.applovin

/**
 * Hands one AMS report to AppLovinUtils.sendReport, as the same fields the inline uploads send.
 * Callers launch it on AppLovinUtils.scope.
 */
suspend fun uploadReport(report: AmsReport) {
    // linkedMapOf keeps insertion order, so the fields are sent in the order listed. The trace id
    // goes through buildTraceId and is not sent raw.
    val data = linkedMapOf(
        "event_id" to report.eventId.value,
        "trace_id" to AppLovinUtils.buildTraceId(report.traceId),
        "timestamp" to report.timestamp,
        "ad_scene" to report.adScene.name,
        "ad_unit_id" to report.adUnitId,
        "placement_id" to report.placementId,
        "adn_name" to report.adnName,
        "revenue" to report.revenue
    )

    AppLovinUtils.sendReport(data)
}
