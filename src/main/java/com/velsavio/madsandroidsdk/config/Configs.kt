/*
 * Keeps the SDK-wide configuration built from a LiveOpsConfig and answers lookups by ad unit id or
 * by mediation. configure first applies the global settings, then clears the mediation keys and ad
 * unit maps. It then walks the primary and secondary mediation entries, passing each format's ad
 * units to applyAdUnits, which stores one config per ad unit id plus the id lists per format. The
 * getters read those maps and fall back to fixed defaults when an id is unknown: 30000 ms
 * timeouts, 3 retries and the default floors.
 */
package com.velsavio.madsandroidsdk.config

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.mediation.MediationInitializer
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

object Configs {
    // Global
    private var debugLogsEnabled = false
    private var testModeEnabled = false
    private var dataDeletionEnabled = false
    /**
     * Starts at 10 and is reset to 10 by applyGlobalConfig whenever the settings carry no sample
     * rate.
     */
    internal var dataDogSampleRate: Int = 10
        private set

    // Floor Price
    val defaultPriceFloors = listOf(30.0, 20.0, 10.0, 5.0)

    // Mediation
    var mediationKeys = mutableMapOf<Mediation, MediationKeys>()

    // AdUnits
    internal var standardAdUnitIds = mutableMapOf<AdFormat, List<String>>()
        private set
    private var postBidAdUnitIds = mutableMapOf<AdFormat, String>()
    /**
     * One map shared by every format and mediation, so an ad unit id that appears twice keeps only
     * the config stored last.
     */
    private var adUnitsById = mutableMapOf<String, AdConfig>()

    // Data Loader
    fun applyGlobalConfig(sdkSettings: GlobalConfig) {
        // Comparing with true turns a missing setting into false.
        debugLogsEnabled = sdkSettings.debugLogsEnabled == true
        testModeEnabled = sdkSettings.testModeEnabled == true
        dataDogSampleRate = sdkSettings.dataDogSampleRate ?: 10
        dataDeletionEnabled = sdkSettings.dataDeletionEnabled == true

        // This only raises the level to DEBUG; turning debug logs off later does not lower it
        // again.
        if (debugLogsEnabled && MediationUtils.logLevel != LogLevel.DEBUG) {
            MediationUtils.logLevel = LogLevel.DEBUG
            MediationInitializer.mediationManager?.setLoggingDebug(true)
        }

        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Config - Configuring Debug Logs - Enabled: ${debugLogsEnabled}")
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Config - Configuring Test Mode - Enabled: ${testModeEnabled}")
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Config - Configuring Data Dog - Sample Rate: $dataDogSampleRate")
    }

    /**
     * Each call replaces the standard list for adFormat. If two mediation entries both configure a
     * format, the later entry's list wins, while both entries' configs stay in adUnitsById.
     */
    fun applyAdUnits(mediationId: Mediation, segmentedAdUnits: AdUnitsConfig?, adFormat: AdFormat) {
        segmentedAdUnits ?: return

        val standardAdUnits = mutableListOf<String>()

        segmentedAdUnits.standard?.forEach { standard ->
            if (standard.adUnitId.isEmpty()) return@forEach

            val retries = standard.retries ?: 3

            val adConfig: AdConfig = if (mediationId == Mediation.AdMob) {
                // Timeouts arrive in seconds and are stored in milliseconds, so 5 becomes 5000; a
                // missing value gives 30000.
                val timeout = standard.timeout?.let { (it * 1000).toLong() } ?: 30000L
                val buffer = standard.preloadBuffer ?: 2
                val preloadTimeout = standard.preloadTimeout?.let { (it * 1000).toLong() } ?: 30000L

                AdmobAdConfig(
                    retries,
                    timeout,
                    buffer,
                    preloadTimeout,
                    standard.amazonAdUnitId,
                    standard.placementId,
                    standard.mediationKey,
                )
            } else {
                // Non-AdMob units get no preload buffer, so getPreloadBuffer reports 0 for them.
                val timeout = standard.timeout?.let { (it * 1000).toLong() } ?: 30000L

                BaseAdConfig(retries, timeout, standard.amazonAdUnitId, standard.placementId, standard.mediationKey)
            }

            MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Config - Configuring AdUnit - ${mediationId.name} - [$adFormat - Standard]: ${standard.adUnitId} -> $adConfig")

            adUnitsById.put(standard.adUnitId, adConfig)
            standardAdUnits.add(standard.adUnitId)
        }
        // This is stored even when every entry was skipped, leaving an empty list for the format.
        standardAdUnitIds[adFormat] = standardAdUnits

        val postBid = segmentedAdUnits.postBid
        // A post-bid unit is kept only when its id is non-empty; there is at most one per format.
        if (postBid != null && postBid.adUnitId.isNotEmpty()) {
            val priceFloors = postBid.floors
            val timeout = postBid.timeout?.let { (it * 1000).toLong() } ?: 30000L
            val adConfig = FloorAdConfig(timeout, priceFloors, postBid.amazonAdUnitId, postBid.placementId, postBid.mediationKey)

            MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Config - Configuring AdUnit - ${mediationId.name} - [$adFormat - Post-Bid]: ${postBid.adUnitId} -> $adConfig")

            adUnitsById.put(postBid.adUnitId, adConfig)
            postBidAdUnitIds[adFormat] = postBid.adUnitId
        }
    }

    /**
     * Global settings are applied first, so a newly enabled debug level already covers the ad unit
     * logs below. The maps are swapped for fresh ones rather than cleared, so units from an
     * earlier config do not carry over.
     */
    internal fun configure(config: LiveOpsConfig) {
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - LiveOps - Config - Configuring MAds SDK - Config Segment: ${config.name}")

        applyGlobalConfig(config.sdkSettings)

        val mediations = config.mediations

        // Reset configs
        mediationKeys = mutableMapOf<Mediation, MediationKeys>()
        standardAdUnitIds = mutableMapOf<AdFormat, List<String>>()
        postBidAdUnitIds = mutableMapOf<AdFormat, String>()
        adUnitsById = mutableMapOf<String, AdConfig>()

        (mediations.entries.orEmpty() + mediations.secondaryEntries.orEmpty()).forEach { data ->
            val key = data.mediation.mediation ?: return@forEach
            mediationKeys[key] = data.mediation

            val adUnits = data.adUnitsPerFormat

            applyAdUnits(key, adUnits.banner, AdFormat.Banner)
            applyAdUnits(key, adUnits.mrec, AdFormat.MREC)
            applyAdUnits(key, adUnits.interstitial, AdFormat.Interstitial)
            applyAdUnits(key, adUnits.rewardedVideo, AdFormat.RewardedVideo)
        }
    }

    fun getAllAdUnitIds(adFormat: AdFormat): List<String> {
        // With no standard list the result is empty, even if a post-bid unit exists.
        val standard = standardAdUnitIds[adFormat] ?: return emptyList()
        val postBid = postBidAdUnitIds[adFormat] ?: return standard

        // The post-bid id comes last, e.g. ["a", "b"] plus "p" gives ["a", "b", "p"].
        return standard + postBid
    }

    fun getAmazonAdUnitId(adUnitId: String): String? = adUnitsById[adUnitId]?.amazonAdUnitId

    fun getAmazonBannerAdUnitId(adUnitId: String): String? = adUnitsById[adUnitId]?.placementId

    fun getAmazonLeaderAdUnitId(adUnitId: String): String? = adUnitsById[adUnitId]?.mediationKey

    fun getAmazonMediationKey(mediationId: Mediation): String? = mediationKeys[mediationId]?.amazonMediationKey

    /**
     * Returns null before any configure has stored a mediation.
     */
    internal fun getAvailableMediation(): Mediation? = mediationKeys.entries.firstOrNull()?.key

    internal val availableMediation: Mediation? @JvmName("readAvailableMediation") get() = getAvailableMediation()

    fun getDataDogSampleRate(): Int =  dataDogSampleRate

    fun getLoadAdTimeout(adUnitId: String): Long = adUnitsById[adUnitId]?.timeout ?: 30000L

    /**
     * An unknown mediation yields an empty string rather than null.
     */
    internal fun getMediationKey(mediationId: Mediation): String = mediationKeys[mediationId]?.mediationKey ?: ""

    /**
     * This returns the backing map itself; after the next configure swaps maps, a caller's
     * reference still shows the old contents.
     */
    fun getPostBidAdUnitId(): Map<AdFormat, String> = postBidAdUnitIds

    internal val postBidAdUnitId: Map<AdFormat, String> get() = postBidAdUnitIds

    /**
     * Only AdmobAdConfig carries a buffer; any other config or an unknown id gives 0.
     */
    fun getPreloadBuffer(adUnitId: String): Int  = (adUnitsById[adUnitId] as? AdmobAdConfig)?.preloadBuffer ?: 0

    fun getPreloadTimeout(adUnitId: String): Long = adUnitsById[adUnitId]?.preloadTimeout ?: 30000L

    /**
     * Falls back to the defaults both when the id is unknown and when its stored floors are null.
     */
    fun getPriceFloorPercentages(adUnitId: String): List<Double> = adUnitsById[adUnitId]?.floors ?: defaultPriceFloors

    fun getStandardAdUnitIds(): Map<AdFormat, List<String>> = standardAdUnitIds

    /**
     * The fallback of 3 matches the default retries applyAdUnits stores.
     */
    fun getStandardAdUnitRetryLimit(adUnitId: String): Int = adUnitsById[adUnitId]?.retries ?: 3

    fun isDataDeletionEnabled(): Boolean = dataDeletionEnabled

    fun isDebugLogsEnabled(): Boolean = debugLogsEnabled

    fun isTestModeEnabled(): Boolean = testModeEnabled
}
