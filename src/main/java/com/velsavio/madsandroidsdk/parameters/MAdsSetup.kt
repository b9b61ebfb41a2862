/*
 * Holds the SDK setup, fixed when it is built, except for two flags. The Builder takes the key and
 * data protection policy as required arguments and starts every optional value as null or false in
 * its init block. Setters each return the same Builder so calls can be chained, and build() passes
 * all twelve values to the private constructor. After that, only debugLogsEnabled and
 * testModeEnabled can change, and only from code inside this module.
 */
package com.velsavio.madsandroidsdk.parameters

import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy

// The setup of the MAds SDK.
class MAdsSetup private constructor(
    val mAdsKey: String,
    val dataProtectionPolicy: DataProtectionPolicy,
    val childrenProtectionEnabled: Boolean?,
    val ironSourceGoogleFamilyEnabled: Boolean,
    val contentRating: ContentRating?,
    val segmentation: Segmentation?,
    val mediationSegmentName: String?,
    val mediationSegments: Map<String, String>?,
    debugLogsEnabled: Boolean,
    testModeEnabled: Boolean,
    val advertisingId: String?,
    val androidID: String?
) {
    /**
     * These two take plain constructor parameters rather than properties so they can be vars with
     * internal setters: module code may switch them after build, while outside callers can only
     * read them.
     */
    var debugLogsEnabled: Boolean = debugLogsEnabled
        internal set
    var testModeEnabled: Boolean = testModeEnabled
        internal set

    // Builder helper class for MAdsSetup. Allows creating a custom MAdsSetup.
    class Builder(private val mAdsKey: String, private val dataProtectionPolicy: DataProtectionPolicy) {
        /**
         * Null here means the caller never chose, which is distinct from an explicit false;
         * passing null to the setter returns it to that unset state.
         */
        private var childrenProtectionEnabled: Boolean?
        private var ironSourceGoogleFamilySDKEnabled: Boolean
        private var contentRating: ContentRating?
        private var segmentation: Segmentation?
        private var mediationSegmentName: String?
        private var mediationSegments: Map<String, String>?
        private var debugLogsEnabled: Boolean
        private var testModeEnabled: Boolean
        private var advertisingId: String?
        private var androidId: String?
        fun build(): MAdsSetup {
            // Arguments are positional and must follow the constructor's order; the builder's
            // ironSourceGoogleFamilySDKEnabled feeds ironSourceGoogleFamilyEnabled and androidId
            // feeds androidID.
            return MAdsSetup(
                mAdsKey,
                dataProtectionPolicy,
                childrenProtectionEnabled,
                ironSourceGoogleFamilySDKEnabled,
                contentRating,
                segmentation,
                mediationSegmentName,
                mediationSegments,
                debugLogsEnabled,
                testModeEnabled,
                advertisingId,
                androidId
            )
        }

        fun setAdvertisingId(advertisingId: String?): Builder {
            this.advertisingId = advertisingId
            return this
        }

        fun setAndroidId(androidId: String?): Builder {
            this.androidId = androidId
            return this
        }

        fun setChildrenPrivacyProtection(enabled: Boolean?): Builder {
            this.childrenProtectionEnabled = enabled
            return this
        }

        fun setContentRating(rating: ContentRating?): Builder {
            this.contentRating = rating
            return this
        }

        fun setDebugLogs(enabled: Boolean): Builder {
            this.debugLogsEnabled = enabled
            return this
        }

        fun setIronSourceGoogleFamilySDK(enabled: Boolean): Builder {
            this.ironSourceGoogleFamilySDKEnabled = enabled
            return this
        }

        fun setMediationSegmentName(segmentName: String?): Builder {
            this.mediationSegmentName = segmentName
            return this
        }

        fun setMediationSegments(segments: Map<String, String>?): Builder {
            // toMap takes a snapshot, so later edits to a caller's mutable map do not reach the
            // built setup; null stays null.
            this.mediationSegments = segments?.toMap()
            return this
        }

        fun setSegmentation(segmentation: Segmentation?): Builder {
            this.segmentation = segmentation
            return this
        }

        fun setTestMode(enabled: Boolean): Builder {
            this.testModeEnabled = enabled
            return this
        }

        /**
         * Runs when the Builder is constructed, before any setter, so Builder(key, policy).build()
         * with no setters yields all nulls and false flags.
         */
        init {
            segmentation = null
            childrenProtectionEnabled = null
            contentRating = null
            debugLogsEnabled = false
            testModeEnabled = false
            ironSourceGoogleFamilySDKEnabled = false
            mediationSegments = null
            mediationSegmentName = null
            advertisingId = null
            androidId = null
        }
    }
}
