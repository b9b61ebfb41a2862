/*
 * Stand-in for Google Mobile Ads' ServerSideVerificationOptions: the user id and custom data a
 * rewarded ad's server-side verification carries.
 */
package com.google.android.gms.ads.rewarded

class ServerSideVerificationOptions private constructor(val userId: String, val customData: String) {
    class Builder {
        private var user = ""
        private var data = ""

        fun setUserId(userId: String) = apply { user = userId }
        fun setCustomData(customData: String) = apply { data = customData }
        fun build() = ServerSideVerificationOptions(user, data)
    }
}
