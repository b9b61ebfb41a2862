/*
 * Gives the mediation layer one read-only view that joins the setup with the global Configs. Each
 * getter reads its source again on every access and stores nothing. Because of this, a debug-log
 * or test-mode flag changed on the setup after construction shows through here. The mediation key
 * is looked up per read for the mediation passed in, and the ad unit ids come straight from
 * Configs.
 */
package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.base.AdFormat
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy

// The initialisation parameters of the ad mediation SDK.
class MediationInitParameters(mediation: Mediation, madsSetup: MAdsSetup) {
    private val mediation: Mediation
    private val madsSetup: MAdsSetup

    val advertisingId: String?
        get() = madsSetup.advertisingId
    val androidId: String?
        get() = madsSetup.androidID
    val contentRating: ContentRating?
        get() = madsSetup.contentRating
    val dataProtectionPolicy: DataProtectionPolicy
        get() = madsSetup.dataProtectionPolicy
    val isChildrenPrivacyProtectionEnabled: Boolean?
        get() = madsSetup.childrenProtectionEnabled
    /**
     * Reads the current value, which module code may have changed since this object was created.
     */
    val isDebugLogsEnabled: Boolean
        get() = madsSetup.debugLogsEnabled
    val isIronSourceGoogleFamilySDKEnabled: Boolean
        get() = madsSetup.ironSourceGoogleFamilyEnabled
    val isTestModeEnabled: Boolean
        get() = madsSetup.testModeEnabled
    /**
     * Asks Configs for the key that belongs to the mediation given at construction, on every read.
     */
    val mediationKey: String
        get() = Configs.getMediationKey(mediation)
    val mediationSegmentName: String?
        get() = madsSetup.mediationSegmentName
    val mediationSegments: Map<String, String>?
        get() = madsSetup.mediationSegments
    val postBidAdUnitsIds: Map<AdFormat, String>
        get() = Configs.postBidAdUnitId
    val standardAdUnitIds: Map<AdFormat, List<String>>
        get() = Configs.standardAdUnitIds

    init {
        this.mediation = mediation
        this.madsSetup = madsSetup
    }
}
