/*
 * Builds the parameter bag for counter-style Datadog metric events. buildCounterEvent first makes
 * sure a shared header exists, built once from app and SDK identity values and kept in the header
 * field. It then writes the metric type, the sample rate and a weight derived from that rate, and
 * adds tags chosen by event name from the positional varargs. If any required header value is
 * empty, the header stays null, the event is built without it, and the next call tries again.
 * createScope and the lazy scope supply a coroutine scope on the Default dispatcher, and
 * isSampleEnabled gates on the configured sample rate.
 */
package com.velsavio.madsandroidsdk.events.helper

import com.velsavio.madsandroidsdk.MAdsSDK
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.interfaces.ABaseMediationAd
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.events.EventKey
import com.velsavio.madsandroidsdk.events.EventParameters
import com.velsavio.madsandroidsdk.events.models.DatadogEventName
import com.velsavio.madsandroidsdk.events.models.DatadogHeader
import com.velsavio.madsandroidsdk.events.models.DatadogMetric
import com.velsavio.madsandroidsdk.events.models.EventTag
import com.velsavio.madsandroidsdk.events.models.TagName
import com.velsavio.madsandroidsdk.events.reporter.EventRouter
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object DatadogEventBuilder {
    /**
     * This holds a Lazy wrapper, not the scope itself, so callers read scope.value; createScope
     * runs only on that first read.
     */
    val scope = lazy { createScope() }

    /**
     * Cached header shared by every event built here; it stays null until a build passes all six
     * emptiness checks below.
     */
    private var header : DatadogHeader? = null

    /**
     * The meaning of args depends on name: index 0 is a cached flag or an ad object, index 1 a
     * segment string, and index 2 a weight override. Values of the wrong type are skipped through
     * as?.
     */
    fun buildCounterEvent(name: DatadogEventName, sampleRate : Int, vararg args: Any?): EventParameters {
        val metric = DatadogMetric.Counter
        val eventParameters = EventParameters()
        // Integer division turns the sample rate into a per-event weight: 10 gives 10, 30 gives 3,
        // 200 gives 0. A rate of 0 gives 0 and avoids a division by zero.
        val value = if(sampleRate == 0) 0 else 100 / sampleRate
        // One holder is reassigned for each positional argument and read only inside the let block
        // that follows it.
        var params: Any? = null

        if (header == null) {
            // Collect the header values, then validate them before building the header
            val extraParameters = EventParameters()
            extraParameters.setObject(EventKey.AppId, MediationUtils.getAppId())
            // The AppVersion key holds the SDK version, while the ClientVersion tag on the next
            // line holds the app's own version.
            extraParameters.setObject(EventKey.AppVersion, MediationUtils.getSDKVersion())
            extraParameters.setObject(TagName.ClientVersion, MediationUtils.getAppVersion())
            extraParameters.setObject(TagName.BundleId, MediationUtils.getBundleId())
            // A missing appKey becomes an empty string, so the AppKey check below rejects it and
            // no header is cached on this call.
            extraParameters.setObject(TagName.AppKey, EventRouter.appKey ?: "")
            extraParameters.setObject(EventKey.Platform, MediationUtils.getPlatform())
            extraParameters.setObject(EventKey.Environment, "production")

            // The checks run in order and stop at the first empty value, so only that one is
            // logged and the header stays null. ClientVersion is not among the checks.
            header = when {
                (extraParameters.parameters[EventKey.AppId] as? String).isNullOrEmpty() -> {
                    MediationUtils.log(LogLevel.DEBUG, "DatadogEvent - Header - Param AppId can not be null or empty.")
                    null
                }
                (extraParameters.parameters[EventKey.AppVersion] as? String).isNullOrEmpty() -> {
                    MediationUtils.log(LogLevel.DEBUG, "DatadogEvent - Header - Param AppVersion can not be null or empty.")
                    null
                }
                (extraParameters.parameters[EventKey.Environment] as? String).isNullOrEmpty() -> {
                    MediationUtils.log(LogLevel.DEBUG, "DatadogEvent - Header - Param Environment can not be null or empty.")
                    null
                }
                (extraParameters.parameters[EventKey.Platform] as? String).isNullOrEmpty() -> {
                    MediationUtils.log(LogLevel.DEBUG, "DatadogEvent - Header - Param Platform can not be null or empty.")
                    null
                }
                (extraParameters.parameters[TagName.BundleId] as? String).isNullOrEmpty() -> {
                    MediationUtils.log(LogLevel.DEBUG, "DatadogEvent - Header - Param BundleId can not be null or empty.")
                    null
                }
                (extraParameters.parameters[TagName.AppKey] as? String).isNullOrEmpty() -> {
                    MediationUtils.log(LogLevel.DEBUG, "DatadogEvent - Header - Param AppKey can not be null or empty.")
                    null
                }
                else -> {
                    // Header tags are added in a fixed order: BundleId, AppKey, then
                    // ClientVersion.
                    val headerTags = ArrayList<EventTag>()
                    headerTags.add(EventTag(TagName.BundleId, (extraParameters.parameters[TagName.BundleId] as? String)!!))
                    headerTags.add(EventTag(TagName.AppKey, (extraParameters.parameters[TagName.AppKey] as? String)!!))
                    headerTags.add(EventTag(TagName.ClientVersion, (extraParameters.parameters[TagName.ClientVersion] as? String)!!))
                    // The positional order is environment, tags, platform, the AppVersion value
                    // (the SDK version), then appId.
                    DatadogHeader(
                        (extraParameters.parameters[EventKey.Environment] as? String)!!,
                        headerTags,
                        (extraParameters.parameters[EventKey.Platform] as? String)!!,
                        (extraParameters.parameters[EventKey.AppVersion] as? String)!!,
                        (extraParameters.parameters[EventKey.AppId] as? String)!!
                    )
                }
            }
        }

        // When the header is still null, the event simply has no Header entry.
        if(header != null){
            eventParameters.setObject(EventKey.Header, header as Any)
        }

        eventParameters.setObject(EventKey.Metric, metric)
        eventParameters.setInt(EventKey.SampleRate, sampleRate)
        // This default weight may be replaced by a caller-supplied value for MediationGetAd and
        // ConfigResponseTime.
        eventParameters.setInt(EventKey.Value, value)

        val tags = ArrayList<EventTag>()

        when(name){
            // These events get no Tags entry at all, only header, metric, sample rate and value.
            DatadogEventName.HasAd,
            DatadogEventName.CreateAdUnit,
            DatadogEventName.CreateAdUnitError,
            DatadogEventName.InitializeCallback,
            DatadogEventName.MediationBidObject,
            DatadogEventName.SdkMediationInitialisation,
            DatadogEventName.RequestAd,
                -> {}
            // Adds a Cached tag when args[0] is a Boolean and a Segment tag when args[1] is a
            // String.
            DatadogEventName.MediationRequestAd,
            DatadogEventName.ConfigResponseSuccess -> {
                eventParameters.setObject(EventKey.Tags, tags)
                params = args[0] as? Boolean
                params?.let {
                    tags.add(EventTag(TagName.Cached, it.toString()))
                }
                params = args[1] as? String
                params?.let {
                    tags.add(EventTag(TagName.Segment, it))
                }
            }

            // Same two tags as above, plus an Int in args[2] that replaces the default weight. For
            // example, a sample rate of 10 with args[2] = 250 sends Value 250 instead of 10.
            DatadogEventName.MediationGetAd,
            DatadogEventName.ConfigResponseTime -> {
                eventParameters.setObject(EventKey.Tags, tags)
                params = args[0] as? Boolean
                params?.let {
                    tags.add(EventTag(TagName.Cached, it.toString()))
                }
                params = args[1] as? String
                params?.let {
                    tags.add(EventTag(TagName.Segment, it))
                }
                params = args[2] as? Int
                params?.let {
                    eventParameters.setInt(EventKey.Value, it)
                }
            }

            // Only the cached flag in args[0] is read; any other args are ignored.
            DatadogEventName.MediationLoadApiVisibility,
            DatadogEventName.ConfigResponseFail -> {
                eventParameters.setObject(EventKey.Tags, tags)
                params = args[0] as? Boolean
                params?.let {
                    tags.add(EventTag(TagName.Cached, it.toString()))
                }
            }
            // The mediator tag is always added. Format, unit and unit-type tags are added only
            // when args[0] is an ABaseMediationAd.
            DatadogEventName.MediationLoadAdRequest,
            DatadogEventName.DisplayReceived -> {
                eventParameters.setObject(EventKey.Tags, tags)
                tags.add(EventTag(TagName.Mediator, MAdsSDK.mediationName))
                params = args[0] as? ABaseMediationAd
                params?.let {
                    tags.add(EventTag(TagName.AdFormat, formatName(it.adFormat)))
                    tags.add(EventTag(TagName.AdUnit, it.adUnitId))
                    val adUnitType = if (it.isPostBidAdUnit) "PostBid" else "Standard"
                    tags.add(EventTag(TagName.AdUnitType, adUnitType))
                }
            }
            // Adds the same ad tags as the group above, plus the network of the currently loaded
            // ad.
            DatadogEventName.HasAdCallback,
            DatadogEventName.LoadRequest,
            DatadogEventName.LoadFailure  -> {
                eventParameters.setObject(EventKey.Tags, tags)
                tags.add(EventTag(TagName.Mediator, MAdsSDK.mediationName))
                params  = args[0] as? ABaseMediationAd
                params?.let {
                    val isPostBidAdUnit = it.isPostBidAdUnit
                    tags.add(EventTag(TagName.AdFormat, formatName(it.adFormat)))
                    tags.add(EventTag(TagName.AdUnit, it.adUnitId))
                    val adUnitType = if (isPostBidAdUnit) "PostBid" else "Standard"
                    tags.add(EventTag(TagName.AdUnitType, adUnitType))
                    tags.add(EventTag(TagName.Network, it.currentLoadedAdInfo.networkName))
                    // The PostBidPercentage tag is added only for post-bid units, and a null
                    // percentage is sent as "0".
                    if(isPostBidAdUnit){
                        tags.add(EventTag(TagName.PostBidPercentage, it.currentLoadedAdInfo.postBidPercentage?.toString() ?:"0"))
                    }
                }

            }
            // Same as the load group, but never adds a post-bid percentage.
            DatadogEventName.MediationIncentiviced -> {
                eventParameters.setObject(EventKey.Tags, tags)
                tags.add(EventTag(TagName.Mediator, MAdsSDK.mediationName))
                params = args[0] as? ABaseMediationAd
                params?.let {
                    tags.add(EventTag(TagName.AdFormat, formatName(it.adFormat)))
                    tags.add(EventTag(TagName.AdUnit, it.adUnitId))
                    val adUnitType = if (it.isPostBidAdUnit) "PostBid" else "Standard"
                    tags.add(EventTag(TagName.AdUnitType, adUnitType))
                    tags.add(EventTag(TagName.Network, it.currentLoadedAdInfo.networkName))
                }
            }
            // Remaining event only carries the mediator tag
            else -> {
                eventParameters.setObject(EventKey.Tags, tags)
                tags.add(EventTag(TagName.Mediator, MAdsSDK.mediationName))
            }
        }
        return eventParameters
    }
    /**
     * The when covers every AdFormat case without an else branch. It maps each format to the
     * plural label used in tags, except MREC, which keeps its own name.
     */
    private fun formatName(adFormat: AdFormat): String {
        return when (adFormat) {
            AdFormat.Interstitial -> "Interstitials"
            AdFormat.RewardedVideo -> "RewardedVideos"
            AdFormat.Banner -> "Banners"
            AdFormat.MREC -> "MREC"
        }
    }
    /**
     * Returns a new scope on every call, so the shared instance comes only through scope.
     */
    fun createScope(): CoroutineScope{
        return CoroutineScope(Dispatchers.Default)
    }
    /**
     * Sampling counts as enabled only for a strictly positive configured rate; zero or a negative
     * value disables it.
     */
    fun isSampleEnabled() : Boolean{
        if (Configs.dataDogSampleRate > 0){
            return true
        }
        return false
    }
}
