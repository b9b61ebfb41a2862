/*
 * Names the counters the SDK sends. A counter's metric is built from this name together with the
 * header's metricPrefix, and its value is sent as a count series.
 */
package com.velsavio.madsandroidsdk.events.models

/**
 * The counter events the SDK reports. eventName is the last part of the metric's name.
 */
enum class DatadogEventName(val eventName: String) {
    /**
     * Rule kept by every entry: eventName is the constant's name with its first letter lowercased,
     * e.g. LoadSuccess gives "loadSuccess". New entries should keep this rule.
     */
    BannerResized("bannerResized"),
    ConfigParseCacheFail("configParseCacheFail"),
    ConfigParseCacheSuccess("configParseCacheSuccess"),
    ConfigParseLiveOpsFail("configParseLiveOpsFail"),
    ConfigRequest("configRequest"),
    ConfigResponseFail("configResponseFail"),
    ConfigResponseSuccess("configResponseSuccess"),
    ConfigResponseTime("configResponseTime"),
    CreateAdUnit("createAdUnit"),
    CreateAdUnitError("createAdUnitError"),
    DisplayReceived("displayReceived"),
    HasAd("hasAd"),
    HasAdCallback("hasAdCallback"),
    ImpressionLost("impressionLost"),
    InitializeCallback("initializeCallback"),
    LoadFailure("loadFailure"),
    LoadRequest("loadRequest"),
    LoadStart("loadStart"),
    LoadSuccess("loadSuccess"),
    MediationBidObject("mediationBidObject"),
    MediationGetAd("mediationGetAd"),
    MediationIncentiviced("mediationIncentiviced"),
    MediationLoadAdRequest("mediationLoadAdRequest"),
    MediationLoadApiVisibility("mediationLoadApiVisibility"),
    MediationRequestAd("mediationRequestAd"),
    NoConfig("noConfig"),
    RequestAd("requestAd"),
    SdkMediationInitialisation("sdkMediationInitialisation"),
    ShowFailure("showFailure"),
    ShowSuccess("showSuccess"),
    TechInit("techInit");

    /**
     * An alias for eventName, so code can read either property and get the same string.
     */
    val value: String get() = eventName
}
