/*
 * DoNotSell reports "CCPA" as its internalName, not its constant's name.
 */
package com.velsavio.madsandroidsdk.privacy

/**
 * The privacy laws a data protection policy follows; internalName is the law's short name.
 */
enum class DataProtection(val internalName: String) {
    GDPR("GDPR"),
    DoNotSell("CCPA"),
}
