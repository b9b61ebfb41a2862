/*
 * Maps the network names that mediations report to known networks and gives what the SDK needs for
 * each one's privacy handling. A reported name is lowercased and tested against each entry's
 * regex. resolveNetworkName hands the name to MediationNameResolver. dataProtectionProviderClass
 * calls Class.forName on every read, with no caching, and runCatching turns a missing class or any
 * loading failure into null. getConsentFromProvider reads TCF consent only for an entry with a
 * vendor.
 */
package com.velsavio.madsandroidsdk.mediation

import android.content.Context
import com.velsavio.oneringandroid.privacy.CommonVendorIds

/**
 * The ad networks the mediations may serve ads from.
 *
 * A network name reported by a mediation is matched, lowercased, against each entry's regex in
 * entry order, so the AdMob entry, whose regex also takes "google" (the package of every AdMob
 * adapter), comes after the networks that AdMob mediates.
 *
 * @param dataProtectionProviderClassName the network's class that takes the privacy settings
 * @param presenceClassName a class found only when the network's SDK is in the app
 * @param vendor the network's IAB TCF vendor, when the SDK knows it
 */
enum class Network(
    pattern: String,
    private val dataProtectionProviderClassName: String? = null,
    private val presenceClassName: String? = dataProtectionProviderClassName,
    private val vendor: CommonVendorIds? = null,
) {
    /**
     * Entries that give only presenceClassName have no provider class, so
     * dataProtectionProviderClass is null for them. Entries that give one class name use it for
     * both, because presenceClassName defaults to it.
     */
    Amazon("amazon", presenceClassName = "com.amazon.device.ads.AdRegistration"),
    /**
     * Here the privacy settings class and the presence class differ, so both are named.
     */
    AppLovin("applovin", "com.applovin.sdk.AppLovinPrivacySettings", "com.applovin.sdk.AppLovinSdk"),
    BidMachine("bidmachine", "io.bidmachine.BidMachine"),
    Bigo("bigo", presenceClassName = "sg.bigo.ads.BigoAdSdk"),
    Chartboost("chartboost", "com.chartboost.sdk.Chartboost"),
    Facebook("facebook|meta", "com.facebook.ads.AdSettings"),
    /**
     * In "dt ?exchange" the space is optional, so both "dtexchange" and "dt exchange" match.
     */
    Fyber("fyber|dt ?exchange|inneractive", "com.fyber.inneractive.sdk.external.InneractiveAdManager"),
    HyprMX("hyprmx", presenceClassName = "com.hyprmx.android.sdk.core.HyprMX"),
    InMobi("inmobi", "com.inmobi.sdk.InMobiSdk"),
    IronSource("ironsource", "com.ironsource.mediationsdk.IronSource"),
    Kidoz("kidoz", presenceClassName = "com.kidoz.sdk.api.KidozSDK"),
    /**
     * The word boundaries stop "line" from matching inside a longer word: "online" does not match,
     * while "line ads" does.
     */
    Line("\\bline\\b", presenceClassName = "com.google.ads.mediation.line.LineMediationAdapter"),
    Mintegral("mintegral|mbridge", "com.mbridge.msdk.out.MBridgeSDKFactory"),
    MobileFuse("mobilefuse", presenceClassName = "com.mobilefuse.sdk.MobileFuse"),
    Moloco("moloco", "com.moloco.sdk.publisher.privacy.MolocoPrivacy"),
    Ogury("ogury", presenceClassName = "com.ogury.sdk.Ogury"),
    Pangle("pangle|bytedance", "com.bytedance.sdk.openadsdk.api.init.PAGConfig"),
    PubMatic("pubmatic", presenceClassName = "com.pubmatic.sdk.common.OpenWrapSDK"),
    Smaato("smaato", presenceClassName = "com.smaato.sdk.core.SmaatoSdk"),
    Superawesome("superawesome", presenceClassName = "tv.superawesome.sdk.publisher.AwesomeAds"),
    Unity("unity", "com.unity3d.ads.metadata.MetaData"),
    /**
     * This is the only entry with a vendor. For every other entry, getConsentFromProvider returns
     * true without reading any consent.
     */
    Velsavio("velsavio|adsurge", "com.adsurge.adn.ads.AdSurgePrivacyConfiguration", "com.adsurge.adn.ads.AdSurgeAd", CommonVendorIds.Serafino),
    Verve("verve|pubnative|hybid", presenceClassName = "net.pubnative.lite.sdk.HyBid"),
    Vungle("vungle|liftoff", "com.vungle.ads.VunglePrivacySettings"),
    zMaticoo("zmaticoo", presenceClassName = "com.zmaticoo.sdk.ZMaticooSdk"),
    /**
     * This entry must stay before AdMob. A name such as "google ad manager" also matches AdMob's
     * "google", so entry order decides the result.
     */
    GoogleAdManager("ad ?manager", presenceClassName = "com.google.android.gms.ads.admanager.AdManagerAdView"),
    AdMob("admob|google", presenceClassName = "com.google.android.gms.ads.MobileAds"),
    /**
     * The pattern is anchored, so only the exact name "unknown" matches and "unknown network" does
     * not.
     */
    Unknown("^unknown$");

    /**
     * Built once per entry with no options, so matching is case-sensitive. Every pattern is
     * written in lowercase to fit the lowercased names.
     */
    val regex = Regex(pattern)

    /** The class that takes this network's privacy settings, or null when it is not in the app. */
    val dataProtectionProviderClass: Class<*>?
        get() = dataProtectionProviderClassName?.let { runCatching { Class.forName(it) }.getOrNull() }

    /**
     * Returns the name without loading the class, unlike dataProtectionProviderClass.
     */
    fun getPresenceClassName(): String? = presenceClassName

    /**
     * This network's own consent as the consent provider (the app's CMP) stored it in the TCF
     * values: the consent of its [vendor] (Velsavio's is CommonVendorIds.Serafino, as AppLovinUtils
     * pairs them). A network with no vendor has no TCF id known to the SDK, so its consent is not
     * restricted here (true) and the data protection policy alone decides.
     */
    fun getConsentFromProvider(context: Context): Boolean = vendor?.getConsentStatus(context) ?: true

    /**
     * resolveNetworkName always returns a non-null String, even for a null name;
     * MediationNameResolver produces the value.
     */
    companion object {
        /** The name of the network a mediation reports, as MediationNameResolver gives it. */
        fun resolveNetworkName(networkName: String?): String = MediationNameResolver.resolveNetworkName(networkName)
    }
}
