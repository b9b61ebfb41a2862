/*
 * Each subclass carries its own choice value, fixed at construction. The children's flags live on
 * the base class, so they apply to every policy, including NoDataProtectionPolicy.
 */
package com.velsavio.madsandroidsdk.privacy

/**
 * The user's privacy choice, with the children's protection flags that go with any policy.
 */
abstract class DataProtectionPolicy {
    /**
     * Both flags default to false and are set after construction.
     */
    var coppaEnabled: Boolean = false
    var ironSourceGoogleFamilySDKEnabled: Boolean = false
}

/** GDPR: optIn is the user's consent. */
class DataProtectionPolicyGDPR(val optIn: Boolean) : DataProtectionPolicy()

/** CCPA "Do Not Sell": optOut is the user's choice not to have their data sold. */
class DataProtectionPolicyDoNotSell(val optOut: Boolean) : DataProtectionPolicy()

/** No privacy law applies. */
class NoDataProtectionPolicy : DataProtectionPolicy()
