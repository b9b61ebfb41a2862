/*
 * Runs AdMob as one mediation backend of the SDK. Initialization first starts the Amazon bidding
 * SDK when a non-empty Amazon key is configured, then starts Google Mobile Ads. Once Google Mobile
 * Ads reports back, the callback starts interstitial and rewarded preloaders and then reports
 * success. The privacy setters change Google's global request configuration and use reflection to
 * push consent, do-not-sell and child-protection flags into whichever partner adapter classes are
 * present. The rdp flag set by do-not-sell is read only when preload requests are built, so it
 * affects preloaders started after it is set. Ad objects register deferreds in
 * `preloadPendingLoadRequests` to wait for preloaded inventory, keyed by ad unit id.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.ads.mediation.line.LineMediationAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.google.android.gms.ads.rewarded.RewardedAdPreloader
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.base.adapters.amazon.AAmazonManager
import com.velsavio.madsandroidsdk.base.adapters.amazon.IAdMobAmazonBaseAd
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdBanner
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdInterstitial
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdMREC
import com.velsavio.madsandroidsdk.base.interfaces.IMediationAdRewardedVideo
import com.velsavio.madsandroidsdk.base.listener.IMediationAdBannerEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdEventListener
import com.velsavio.madsandroidsdk.base.listener.IMediationAdRewardedVideoEventListener
import com.velsavio.madsandroidsdk.base.manager.AMediationManager
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.mediation.Network
import com.velsavio.madsandroidsdk.parameters.ContentRating
import com.velsavio.madsandroidsdk.parameters.MediationInitParameters
import com.velsavio.madsandroidsdk.privacy.DataProtection
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.madsandroidsdk.utils.MediationUtils.log
import com.velsavio.oneringandroid.logger.LogLevel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.reflect.full.companionObjectInstance
import org.json.JSONObject

/**
 * A singleton, so its preload map and Amazon manager are shared by every AdMob ad object in the
 * process.
 */
object AdMobMediationManager: AMediationManager() {
    override val mediation: Mediation = Mediation.AdMob
    /**
     * Adapter version string reported by this manager, held as a fixed literal.
     */
    override val version: String = "5.0.0.0"
    /**
     * Exposes the base class `userId`, with null turned into an empty string so callers always get
     * a non-null value.
     */
    internal val currentUserId: String
        get() = userId ?: ""

    /**
     * Maps an ad unit id to the deferred an ad is waiting on until a preloaded ad is ready. There
     * is one slot per ad unit id, so a second `waitForPreload` for the same id replaces the map
     * entry. Entries are removed when their deferred completes.
     */
    internal val preloadPendingLoadRequests = mutableMapOf<String, CompletableDeferred<Boolean>>()

    /**
     * Set only in `initMediation`, when the Amazon key is non-empty and the manager class can be
     * resolved. While it stays null, preload requests are built without Amazon bids.
     */
    internal var amazonManager:AAmazonManager? = null;
 /**
  * Returns as soon as `MobileAds.initialize` has been called. Success is reported later, from the
  * initialization callback, not when this suspend function returns.
  */
 override suspend fun initMediation(
        context: Context,
        parameters: MediationInitParameters
    ) {
        // A null key skips Amazon entirely and logs nothing. Only a present but empty key is
        // logged as invalid.
        Configs.getAmazonMediationKey(mediation)?.let { amazonKey ->
            if (amazonKey.isNotEmpty()) {
                // The Amazon manager is looked up by a fully qualified class name string. If the
                // lookup returns null, Amazon is neither stored nor initialized, and nothing is
                // logged.
                AAmazonManager.getAmazonManager(
                    mediation,
                    "com.velsavio.madsandroidsdk.mediations.admob.amazon.AdMobAmazonManager"
                )?.let {
                    amazonManager = it
                    log(LogLevel.DEBUG, "MAds SDK - AdMob - Initializing Amazon SDK - Amazon Key: $amazonKey")
                    // Passes the SDK's debug-log and test-mode flags through to the Amazon SDK.
                    it.initialize(context, amazonKey, parameters.isDebugLogsEnabled, parameters.isTestModeEnabled)
                }
            } else {
                log(LogLevel.DEBUG, "MAds SDK - AdMob - Invalid Amazon Key - AmazonKey: $amazonKey")
            }
        }
        // The lambda runs when Google Mobile Ads finishes initializing and hands over its status
        // object.
        MobileAds.initialize(context) { onMobileAdsInitialized(parameters, it) }
    }

    /**
     * Runs on the Mobile Ads initialization callback. Preloading has to start here because
     * preloaders need an initialized Mobile Ads SDK.
     */
    private fun onMobileAdsInitialized(
        parameters: MediationInitParameters, initializationStatus: InitializationStatus
    ){
        // Holds this object's monitor while preloading starts and success is reported, so the two
        // happen as one step relative to other code synchronized on this object.
        synchronized(this) {
            // Only rewarded and interstitial ids are preloaded. For example, {Banner:[a],
            // Interstitial:[b, c]} becomes {Interstitial:[b, c]}.
            startPreloading(parameters.standardAdUnitIds.filter {
                it.key == AdFormat.RewardedVideo || it.key == AdFormat.Interstitial
            })
            // Reported after every preloader has been started, not after any ad has loaded.
            mediationInitializationSuccess()
        }
    }

    /**
     * Builds a preload configuration for each ad unit id that has a positive buffer size and
     * starts the matching Google preloader.
     */
    private fun startPreloading(preloadAdUnitIds: Map<AdFormat, List<String>>) {
        preloadAdUnitIds.forEach { entry ->
            if (entry.value.isEmpty()) return@forEach

            // One callback instance is shared by every ad unit id of the same format.
            val preloadCallback = AdMobPreloadCallback(entry.key);

            entry.value.forEach { adUnitId ->
                val bufferSize = Configs.getPreloadBuffer(adUnitId)

                // A buffer size of 0 or less leaves the unit out of preloading. `isPreloadEnabled`
                // uses the same test, so such units load normally.
                if (bufferSize > 0){
                    // Extras start empty. They get `rdp` = 1 only when `rdpEnabled` is true; null
                    // or false leaves them empty.
                    var extras = Bundle();
                    AdMobPrivacyHelper.rdpEnabled?.let {
                        if (it) {
                            extras.putInt("rdp", 1);
                        }
                    };
                    // The builder is kept unbuilt so the Amazon wrapper can add its bid data
                    // before `build()`.
                    var adRequest = AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, extras);
                    // A null Amazon ad unit id for this AdMob unit means a plain request without
                    // Amazon.
                    var amazonAdUnitId = Configs.getAmazonAdUnitId(adUnitId);
                    // Every step of the Amazon path falls back to the original builder. That
                    // happens if the manager is null, if the ad is not an `IAdMobAmazonBaseAd`, or
                    // if `setAdMobRequest` does not return an `AdRequest.Builder`. The result is
                    // then built.
                    val request = if(amazonAdUnitId == null)  adRequest.build() else {
                        ((when (entry.key) {
                            AdFormat.Interstitial -> {
                                amazonManager?.getAmazonInterstitialAd(amazonAdUnitId) as? IAdMobAmazonBaseAd
                            }
                            AdFormat.RewardedVideo -> {
                                amazonManager?.getAmazonRewardedVideoAd(amazonAdUnitId) as? IAdMobAmazonBaseAd
                            }
                            // Banner and MREC have no Amazon preload path. They are also filtered
                            // out before this method runs.
                            AdFormat.MREC, AdFormat.Banner -> null
                        })?.setAdMobRequest(adRequest) as? AdRequest.Builder ?: adRequest).build()
                    };
                    // The buffer size is the number of ads Google keeps ready for this unit. For
                    // example, a buffer of 2 keeps up to two loaded ads queued.
                    val preloadConfig = PreloadConfiguration.Builder(adUnitId).setBufferSize(bufferSize)
                        .setAdRequest(request)
                        .build()



                    // Exhaustive over `AdFormat`, so a new format forces a decision here. Banner
                    // and MREC start nothing.
                    when (entry.key) {
                        AdFormat.Interstitial -> {
                            // The preloader is keyed by the ad unit id itself, and the shared
                            // format callback receives its events.
                            InterstitialAdPreloader.start(adUnitId, preloadConfig, preloadCallback)
                            log(
                                LogLevel.DEBUG,
                                "MAds SDK - AdMob - ${entry.key} - Enabling Preload Mode - AdUnitId: $adUnitId"
                            )
                        }

                        AdFormat.RewardedVideo -> {
                            // Same as the interstitial branch, but uses Google's rewarded
                            // preloader.
                            RewardedAdPreloader.start(adUnitId, preloadConfig, preloadCallback)
                            log(
                                LogLevel.DEBUG,
                                "MAds SDK - AdMob - ${entry.key} - Enabling Preload Mode - AdUnitId: $adUnitId"
                            )
                        }

                        AdFormat.Banner, AdFormat.MREC -> {}
                    }
                }
            }
        }
    }

    /**
     * Each factory call builds a new ad object bound to the given unit and listener. Nothing is
     * cached here.
     */
    override fun createMediationBannerAd(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ): IMediationAdBanner = AdMobBanner(adUnitId, adEventListener)

    override fun createMediationInterstitialAd(
        adUnitId: String,
        adEventListener: IMediationAdEventListener
    ): IMediationAdInterstitial  = AdMobInterstitialAd(adUnitId, adEventListener)

    override fun createMediationMRECAd(
        adUnitId: String,
        adEventListener: IMediationAdBannerEventListener
    ): IMediationAdMREC = AdMobMrecAd(adUnitId, adEventListener)

    override fun createMediationRewardedVideoAd(
        adUnitId: String,
        adEventListener: IMediationAdRewardedVideoEventListener
    ): IMediationAdRewardedVideo = AdMobRewardedVideoAd(adUnitId, adEventListener)

    /**
     * Marks requests for children's privacy. Under a GDPR policy it uses the under-age-of-consent
     * tag; under any other policy, including null or do-not-sell, it uses the COPPA child-directed
     * tag. The builder starts from the current global configuration, so test ids and other
     * settings are kept.
     */
    override fun setMediationChildrenOnlinePrivacyProtection(enabled: Boolean) {

        // Declared without a value. Kotlin then requires each `when` branch to assign it exactly
        // once.
        val requestConfigurationBuilder: RequestConfiguration.Builder

        when(dataProtectionPolicy){
            is DataProtectionPolicyGDPR -> {
                log(LogLevel.DEBUG, "MAds SDK - AdMob - Children Privacy Protection - GDPR - Enabled: $enabled")

                requestConfigurationBuilder = MobileAds.getRequestConfiguration()
                    .toBuilder().setTagForUnderAgeOfConsent(if (enabled) RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE else RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
            }
            else -> {
                log(LogLevel.DEBUG, "MAds SDK - AdMob - Children Privacy Protection - COPPA - Enabled: $enabled")

                requestConfigurationBuilder = MobileAds.getRequestConfiguration()
                    .toBuilder().setTagForChildDirectedTreatment(if (enabled) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
            }
        }

        // Enabling protection also caps content at G. Disabling does not reset the rating, so the
        // previous maximum stays in place.
        if(enabled) {
            requestConfigurationBuilder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
            log(LogLevel.DEBUG, "MAds SDK - AdMob - Setting Content Rating - ContentRating: ${ContentRating.G} - Description: ${ContentRating.G.description}")
        }

        // The tag and any rating cap are applied together in one global configuration update.
        MobileAds.setRequestConfiguration(requestConfigurationBuilder.build())

        // BidMachine and Velsavio are only ever told to turn protection on. Disabling sends them
        // nothing.
        if(enabled) {
            // BidMachine
            (Network.BidMachine.dataProtectionProviderClass)?.let { adapterClass ->
                log(LogLevel.DEBUG, "MAds SDK - AdMob - BidMachine SDK - Children Privacy Protection - COPPA - Enabled: true")
                // Method lookup must match the parameter type exactly: `javaObjectType` finds a
                // `setCoppa(java.lang.Boolean)` method. The class is passed as the receiver, which
                // a static method call ignores.
                adapterClass.getMethod("setCoppa", Boolean::class.javaObjectType).invoke(adapterClass, true)
            }

            // Velsavio
            (Network.Velsavio.dataProtectionProviderClass)?.let { adapterClass ->
                log(LogLevel.DEBUG, "MAds SDK - AdMob - Velsavio SDK - Children Privacy Protection- COPPA - Enabled: true")
                // Here `Boolean::class.java` is the primitive `boolean`, so the lookup expects
                // `setAgeRestrictedUser(boolean)`.
                adapterClass.getMethod("setAgeRestrictedUser", Boolean::class.java).invoke(adapterClass, true)
            }
        }
    }

    /**
     * Skipped when the children-protection policy is true, so the G cap set by that path is not
     * overwritten. A false or null policy lets the rating apply. For example, with policy null and
     * rating T, the configuration gets `MAX_AD_CONTENT_RATING_T`.
     */
    override fun setMediationContentRating(contentRating: ContentRating) {
        if (childrenOnlineProtectionPolicy != true) { // Only applies when Children Privacy Protection is not enabled
            // Exhaustive mapping of the SDK's four ratings onto Google's maximum-rating constants.
            val ad_content_rating = when (contentRating) {
                ContentRating.G -> RequestConfiguration.MAX_AD_CONTENT_RATING_G
                ContentRating.PG -> RequestConfiguration.MAX_AD_CONTENT_RATING_PG
                ContentRating.T -> RequestConfiguration.MAX_AD_CONTENT_RATING_T
                ContentRating.MA -> RequestConfiguration.MAX_AD_CONTENT_RATING_MA
            }

            // Rebuilt from the current configuration so only the maximum rating changes.
            val requestConfiguration = MobileAds.getRequestConfiguration()
                .toBuilder().setMaxAdContentRating(ad_content_rating)
                .build()

            log(LogLevel.DEBUG, "MAds SDK - AdMob - Setting Content Rating - ContentRating: ${contentRating.name} - Description: ${contentRating.description}")

            MobileAds.setRequestConfiguration(requestConfiguration)
        }
    }

    /**
     * Returns silently when no context is available, and then no network receives the policy.
     */
    override fun setMediationDataProtectionPolicy(
        dataProtection: DataProtectionPolicy
    ) {
        val context = MediationUtils.getContext() ?: return

        when(dataProtection){
            is DataProtectionPolicyGDPR -> {
                // The user's GDPR opt-in is combined below with each network's own consent from
                // its provider.
                val hasUserConsent = dataProtection.optIn

                (context as? Activity)?.getPreferences(Context.MODE_PRIVATE)?.edit()?.apply {
                    // Switching to GDPR clears the `gad_rdp` preference. This only happens when
                    // the context is an `Activity`; `commit` writes synchronously. `rdpEnabled`
                    // itself is left unchanged.
                    remove("gad_rdp")  // Remove preference
                    commit()
                }

                // The `when` is exhaustive over `Network`, so adding an entry forces a GDPR
                // decision here. In every manual branch, a null adapter class means that network's
                // SDK is skipped. The value is the opt-in AND the provider's consent; for example,
                // opt-in true with provider consent false sends false.
                Network.entries.forEach { network ->
                    when (network) {
                        // GDPR: nothing to set
                        Network.Amazon,
                        Network.Facebook,
                        Network.Pangle,
                        Network.AdMob,
                        Network.GoogleAdManager,
                        Network.Bigo,
                        Network.HyprMX,
                        Network.Line,
                        Network.Kidoz,
                        Network.MobileFuse,
                        Network.Ogury,
                        Network.PubMatic,
                        Network.Smaato,
                        Network.Superawesome,
                        Network.Verve,
                        Network.zMaticoo,
                        Network.Unknown -> {}

                        // Manual (Contents: AppLovin)
                        Network.AppLovin -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val value = hasUserConsent && network.getConsentFromProvider(context)
                                // Static setter called reflectively with a primitive `boolean`.
                                // Each manual branch then logs the value it sent.
                                adapterClass.getMethod("setHasUserConsent", Boolean::class.java).invoke(adapterClass, value)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                            }
                        }

                        // Manual (Contents: BidMachine)
                        Network.BidMachine -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val value = hasUserConsent && network.getConsentFromProvider(context)
                                // BidMachine is always marked as subject to GDPR first, then given
                                // the combined consent value.
                                adapterClass.getMethod("setSubjectToGDPR", Boolean::class.javaObjectType).invoke(adapterClass, true)
                                adapterClass.getMethod("setConsentStatus", Boolean::class.java).invoke(adapterClass, value)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                            }
                        }

                        // Manual (Contents: Chartboost)
                        Network.Chartboost -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val value = hasUserConsent && network.getConsentFromProvider(context)
                                // Converts the boolean into a consent enum and wraps it in a model
                                // object, both via the helper, before handing it to the adapter.
                                val consent = AdMobPrivacyHelper.findConsentEnum(DataProtection.GDPR, value)
                                val model = AdMobPrivacyHelper.createConsentModel(DataProtection.GDPR, consent)
                                // Matched by name only. If no method of that name exists, `first`
                                // throws `NoSuchElementException`.
                                adapterClass.methods.first { it.name == "addDataUseConsent" }.invoke(adapterClass, context, model)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                            }
                        }

                        // Manual (Contents: Fyber)
                        Network.Fyber -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val value = hasUserConsent && network.getConsentFromProvider(context)
                                // Passed as a primitive `boolean` to the Fyber setter.
                                adapterClass.getMethod("setGdprConsent", Boolean::class.java).invoke(adapterClass, value)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                            }
                        }

                        // Manual (Contents: InMobi)
                        Network.InMobi -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val value = hasUserConsent && network.getConsentFromProvider(context)
                                val json = JSONObject()
                                // Consent is sent as a JSON object holding the boolean, with
                                // `gdpr` set to the string "1".
                                json.put("gdpr_consent_available", value);
                                json.put("gdpr", "1");
                                adapterClass.getMethod("updateGDPRConsent", JSONObject::class.java).invoke(adapterClass, json)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                            }
                        }

                        // Manual (Contents: IronSource)
                        Network.IronSource -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val value = hasUserConsent && network.getConsentFromProvider(context)
                                // Looked up with `javaPrimitiveType`, so the signature must be
                                // `setConsent(boolean)`.
                                adapterClass.getMethod("setConsent", Boolean::class.javaPrimitiveType).invoke(adapterClass, value)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                            }
                        }

                        // Manual (Contents: Mintegral)
                        Network.Mintegral -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                adapterClass.methods.first { it.name == "getMBridgeSDK" }.invoke(adapterClass)!!.let { mTGBridgeSDK ->
                                    val value = hasUserConsent && network.getConsentFromProvider(context)
                                    // An instance from the static getter, not the class, is the
                                    // receiver. The `!!` throws if it returns null. Consent is
                                    // sent as an int: true gives 1, false gives 0.
                                    mTGBridgeSDK.javaClass.getMethod("setConsentStatus", Context::class.java, Int::class.java).invoke(mTGBridgeSDK, context,if (value)  1 else 0)
                                    AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                                }
                            }
                        }

                        // Manual (Contents: Velsavio)
                        Network.Velsavio -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val value = hasUserConsent && network.getConsentFromProvider(context)
                                // Same combined value, passed to a primitive `boolean` setter.
                                adapterClass.getMethod("setUserConsent", Boolean::class.java).invoke(adapterClass, value)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                            }
                        }

                        // Manual (Contents: Moloco)
                        Network.Moloco -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val value = hasUserConsent && network.getConsentFromProvider(context)
                                // The helper builds a privacy settings object for the GDPR case,
                                // which is passed to the first method named `setPrivacy`.
                                val privacySettings = AdMobPrivacyHelper.createPrivacySettings(DataProtection.GDPR, value)
                                adapterClass.methods.first{it.name == "setPrivacy" }.invoke(adapterClass, privacySettings)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                            }
                        }

                        // Manual (Contents: Unity)
                        Network.Unity -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val metaData = adapterClass.getConstructor(Context::class.java)?.newInstance(context)!!
                                // A metadata object is built from the adapter class with the
                                // context. The key is set first and `commit` runs after it; the
                                // value is only stored through `commit`.
                                val value = hasUserConsent && network.getConsentFromProvider(context)
                                metaData.javaClass.getMethod("set", String::class.java, Any::class.java).invoke(metaData, "gdpr.consent", value)
                                metaData.javaClass.getMethod("commit").invoke(metaData)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                            }
                        }

                        // Manual (Contents: Vungle)
                        Network.Vungle -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val value = hasUserConsent && network.getConsentFromProvider(context)
                                // The second argument is a consent message version string, passed
                                // as the fixed literal "1.0.0".
                                adapterClass.getMethod("setGDPRStatus", Boolean::class.java, String::class.java).invoke(adapterClass, value, "1.0.0")
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.GDPR, value)
                            }
                        }
                    }
                }
            }
            is DataProtectionPolicyDoNotSell -> {
                // True means the user opted out of sale, which turns on rdp for future preload
                // requests and writes gad_rdp as 1.
                val optOut = dataProtection.optOut
                // Read by `startPreloading` when it builds requests, so it only reaches preloaders
                // started after this point.
                AdMobPrivacyHelper.rdpEnabled = optOut;
                (context as? Activity)?.getPreferences(Context.MODE_PRIVATE)?.edit()?.apply {
                    // An opt-out stores `gad_rdp` = 1; opting back in removes the key rather than
                    // writing 0.
                    if(optOut){
                        putInt("gad_rdp", 1)  // Save preference
                    }
                    else {
                        remove("gad_rdp")  // Remove preference
                    }
                    commit()
                }
                // Also exhaustive over `Network`. Unlike GDPR, Pangle has a branch here, and the
                // values come straight from `optOut` without any provider check.
                Network.entries.forEach { network ->
                    when (network) {
                        // DoNotSell: nothing to set
                        Network.Amazon,
                        Network.Facebook,
                        Network.AdMob,
                        Network.GoogleAdManager,
                        Network.Bigo,
                        Network.HyprMX,
                        Network.Line,
                        Network.Kidoz,
                        Network.MobileFuse,
                        Network.Ogury,
                        Network.PubMatic,
                        Network.Smaato,
                        Network.Superawesome,
                        Network.Verve,
                        Network.zMaticoo,
                        Network.Unknown -> {}

                        // Manual (Contents: AppLovin)
                        Network.AppLovin -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                adapterClass.getMethod("setDoNotSell", Boolean::class.java).invoke(adapterClass, optOut)
                                // AppLovin takes the opt-out flag directly as its do-not-sell
                                // value.
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }

                        // Manual (Contents: BidMachine)
                        Network.BidMachine -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                adapterClass.getMethod("setNonPersonalized", Boolean::class.javaObjectType).invoke(adapterClass, optOut)
                                // An opt-out is sent as non-personalized ads, using a boxed
                                // `Boolean` parameter.
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }

                        // Manual (Contents: Chartboost)
                        Network.Chartboost -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val consent = AdMobPrivacyHelper.findConsentEnum(DataProtection.DoNotSell, optOut)
                                val model = AdMobPrivacyHelper.createConsentModel(DataProtection.DoNotSell, consent)
                                adapterClass.methods.first { it.name == "addDataUseConsent" }.invoke(adapterClass, context, model)
                                // Same consent-model path as GDPR, built from the opt-out flag
                                // under the do-not-sell kind.
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }

                        // Manual (Contents: Fyber)
                        Network.Fyber -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val uspString = if (optOut) "1YYN" else "1YNN"
                                // The two fixed strings differ only in the third character: opting
                                // out gives "1YYN", otherwise "1YNN".
                                adapterClass.getMethod("setUSPrivacyString", String::class.java).invoke(adapterClass, uspString)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }

                        // Manual (Contents: InMobi)
                        Network.InMobi -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val inMobiPrivacyDNSMethod = InMobiPrivacyCompliance::class.java.getMethod("setDoNotSell", Boolean::class.javaPrimitiveType)
                                inMobiPrivacyDNSMethod.invoke(InMobiPrivacyCompliance::class.java, optOut)

                                val json = JSONObject()
                                json.put("gdpr", "0");
                                adapterClass.getMethod("updateGDPRConsent", JSONObject::class.java).invoke(adapterClass, json)

                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }

                        // Manual (Contents: IronSource)
                        Network.IronSource -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                adapterClass.getMethod("setMetaData", String::class.java, String::class.java).invoke(adapterClass, "do_not_sell", optOut.toString())
                                // IronSource receives the flag as a string through metadata. For
                                // example, true becomes "true" under the key `do_not_sell`.
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }

                        // Manual (Contents: Mintegral)
                        Network.Mintegral -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                adapterClass.methods.first { it.name == "getMBridgeSDK" }.invoke(adapterClass)!!.let { mTGBridgeSDK ->
                                    mTGBridgeSDK.javaClass.getMethod("setDoNotTrackStatus", Context::class.java, Boolean::class.javaPrimitiveType).invoke(mTGBridgeSDK, context,  optOut)
                                    // The do-not-track status on the bridge SDK instance is set to
                                    // the opt-out value, using a primitive `boolean` parameter.
                                    AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                                }
                            }
                        }

                        // Manual (Contents: Velsavio)
                        Network.Velsavio -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                adapterClass.getMethod("setDoNotSell", Boolean::class.java).invoke(adapterClass, optOut)
                                // The opt-out is passed unchanged to the do-not-sell setter.
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }

                        // Manual (Contents: Moloco)
                        Network.Moloco -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val privacySettings = AdMobPrivacyHelper.createPrivacySettings(DataProtection.DoNotSell, optOut)
                                adapterClass.methods.first{it.name == "setPrivacy" }.invoke(adapterClass, privacySettings)
                                // Moloco gets privacy settings built for the do-not-sell case from
                                // the same opt-out flag.
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }

                        // Manual (Contents: Pangle)
                        Network.Pangle -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val paConsent = if (!optOut) 1 else 0
                                adapterClass.getMethod("setPAConsent", Int::class.java).invoke(adapterClass, paConsent)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }

                        // Manual (Contents: Unity)
                        Network.Unity -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val metaData = adapterClass.getConstructor(Context::class.java)?.newInstance(context)!!
                                // Inverted: consent is true only when the user did not opt out,
                                // stored under `privacy.consent` and then committed.
                                val value = !optOut
                                metaData.javaClass.getMethod("set", String::class.java, Any::class.java).invoke(metaData, "privacy.consent", value)
                                metaData.javaClass.getMethod("commit").invoke(metaData)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }

                        // Manual (Contents: Vungle)
                        Network.Vungle -> {
                            (network.dataProtectionProviderClass)?.let { adapterClass ->
                                val value = !optOut
                                // Also inverted: the CCPA status is true when the user has not
                                // opted out.
                                adapterClass.getMethod("setCCPAStatus", Boolean::class.java).invoke(adapterClass, value)
                                AdMobPrivacyHelper.logDataProtection(network, DataProtection.DoNotSell, optOut)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only turning logs on reaches BidMachine. A false value changes nothing.
     */
    override fun setMediationLoggingDebug(enabled: Boolean) {
        if (enabled) {

            // BidMachine
            (Network.BidMachine.dataProtectionProviderClass)?.let { adapterClass ->
                log(LogLevel.DEBUG, "MAds SDK - AdMob - BidMachine SDK - Enabling Debug Logs")
                adapterClass.getMethod("setLoggingEnabled", Boolean::class.java).invoke(adapterClass, true)
            }
        }
    }

    /**
     * AdMob takes no user segments, so the name and map are ignored.
     */
    override fun setMediationSegments(
        segmentName: String,
        segments: Map<*, *>
    ) {
        // No-op for AdMob
    }

    /**
     * Replaces the whole test device list with this single id. The change is written into the
     * global request configuration before the partner steps run.
     */
    override fun setMediationTestMode(deviceId: String) {

        log(LogLevel.DEBUG, "MAds SDK - AdMob - Enabling Test Mode")
        MobileAds.setRequestConfiguration(
            MobileAds.getRequestConfiguration()
                .toBuilder().setTestDeviceIds(listOf(deviceId))
                .build()
        )

        // BidMachine
        (Network.BidMachine.dataProtectionProviderClass)?.let { adapterClass ->
            log(LogLevel.DEBUG, "MAds SDK - AdMob - BidMachine SDK - Enabling Test Mode")
            // BidMachine test mode is only ever switched on here, never off.
            adapterClass.getMethod("setTestMode", Boolean::class.java).invoke(adapterClass, true)
        }

        // Line
        try {
            // Referencing the companion loads the Line adapter here. Any `Exception` thrown while
            // doing so yields null and skips the Line step.
            LineMediationAdapter::class.java.also { LineMediationAdapter.Companion }
        } catch (ex: Exception) {
            null
        }?.let { adapterClass ->
            log(LogLevel.DEBUG, "MAds SDK - AdMob - Line Adapter - Enabling Test Mode")
            // The `!!` throws if the class has no companion object. `setTestMode` is then called
            // reflectively on the companion instance.
            adapterClass.kotlin.companionObjectInstance!!.let { companionObject ->
                companionObject.javaClass.getMethod("setTestMode", Boolean::class.java).invoke(companionObject, true)
            }
        }
    }

    /**
     * AdMob is not given a user id; the value is still kept by the base class and exposed through
     * `currentUserId`.
     */
    override fun setMediationUserId(userId: String) {
        // No-op for AdMob
    }

    override fun showMediationDebugger() {
        // A new scope is made for each call and runs on the main thread. Failures go to the base
        // class exception handler.
        CoroutineScope(Dispatchers.Main + coroutineExceptionHandler).launch {
            OpenAdInspectorCoroutine.openAdInspector()
        }
    }

    /**
     * Always accepts, so AdMob init parameters never block initialization.
     */
    override fun validateMediationInitParameters(initParameters: MediationInitParameters): Boolean {

        // Nothing to validate for AdMob
        return true
    }
    override fun getMediationTestDeviceId(initParameters: MediationInitParameters): String {
        // Takes the `md5Hex` result of the Android id with the advertising id. A null result
        // becomes an empty string.
        val hash = initParameters.androidId.md5Hex(initParameters.advertisingId)
        return hash ?: ""
    }

    /**
     * True for any format except Banner when the unit's buffer is positive. For example,
     * Interstitial with buffer 2 gives true; with buffer 0 it gives false.
     */
    internal fun isPreloadEnabled(adFormat: AdFormat, adUnitId: String): Boolean = (adFormat != AdFormat.Banner && Configs.getPreloadBuffer(adUnitId) > 0)

    /**
     * Registers a waiter for a unit's preloaded ad. Normal completion, failure and cancellation
     * all remove the entry through the completion handler.
     */
    internal fun waitForPreload(adUnitId: String, deferred: CompletableDeferred<Boolean>){
        preloadPendingLoadRequests[adUnitId] = deferred;
        deferred.invokeOnCompletion { clearPreloadPendingLoadRequest(adUnitId, it) }
    }

    /**
     * Removes by id regardless of the completion reason, which is ignored.
     */
    private fun clearPreloadPendingLoadRequest(adId:String, reason: Throwable?){
        preloadPendingLoadRequests.remove(adId)
    }
}
