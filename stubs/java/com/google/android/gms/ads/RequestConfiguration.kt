/*
 * Stand-in for Google Mobile Ads' RequestConfiguration: child-directed and under-age tags, the
 * maximum content rating and test device ids, built with a Builder and readable by tests.
 * -1 and "" mean unspecified.
 */
package com.google.android.gms.ads

class RequestConfiguration private constructor(
    val tagForChildDirectedTreatment: Int,
    val tagForUnderAgeOfConsent: Int,
    val maxAdContentRating: String,
    val testDeviceIds: List<String>
) {
    fun toBuilder(): Builder = Builder()
        .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
        .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent)
        .setMaxAdContentRating(maxAdContentRating)
        .setTestDeviceIds(testDeviceIds)

    class Builder {
        private var childDirected = -1
        private var underAgeOfConsent = -1
        private var contentRating = ""
        private var deviceIds = listOf<String>()

        // These setters keep any value given, unlike Google Mobile Ads, which logs and ignores a
        // tag other than -1, 0 or 1 and a rating other than "", G, PG, T or MA.
        fun setTagForChildDirectedTreatment(tag: Int) = apply { childDirected = tag }
        fun setTagForUnderAgeOfConsent(tag: Int) = apply { underAgeOfConsent = tag }
        fun setMaxAdContentRating(rating: String) = apply { contentRating = rating }
        fun setTestDeviceIds(testDeviceIds: List<String>) = apply { deviceIds = testDeviceIds.toList() }
        fun build() = RequestConfiguration(childDirected, underAgeOfConsent, contentRating, deviceIds)
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1
        const val MAX_AD_CONTENT_RATING_G = "G"
        const val MAX_AD_CONTENT_RATING_PG = "PG"
        const val MAX_AD_CONTENT_RATING_T = "T"
        const val MAX_AD_CONTENT_RATING_MA = "MA"
    }
}
