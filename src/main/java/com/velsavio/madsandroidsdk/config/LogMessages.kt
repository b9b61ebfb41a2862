/*
 * Holds the SDK's log lines as format templates, one per lifecycle step: starting the SDK and each
 * mediation, then loading, showing, impressions, rewards and destroying ads. Every entry begins
 * with the "MAds SDK" tag so its lines can be picked out of logcat. A caller fills an entry by
 * passing one argument per %s, in the order the labels show.
 */
package com.velsavio.madsandroidsdk.config

/**
 * Format strings of the SDK's log lines, filled by MediationUtils.logFromMessages. Each %s takes
 * one argument of the callers, in order.
 */
enum class LogMessages(val message: String) {
    /**
     * Three placeholders: version, build and key, in that order.
     */
    START_MADS("MAds SDK - Starting MAds SDK - Version: %s - Build: %s - MAds Key: %s"),
    START_WITH_SEGMENT_NAME("MAds SDK - LiveOps - Starting with Config Segment: %s"),
    /**
     * This entry and the next have no %s, so they take no arguments.
     */
    IGNORE_INITIALIZATION_ALREADY_INITIALIZED("MAds SDK - Initialization ignored - The SDK is already initialized"),
    IGNORE_INITIALIZATION_ALREADY_INITIALIZING("MAds SDK - Initialization ignored - The SDK is already initializing"),
    STARTMEDIATION("MAds SDK - %s - Starting Mediation - Version: %s"),
    ISINITIALIZING("MAds SDK - %s - Mediation is already initializing"),
    ONMEDIATIONINITIALIZED("MAds SDK - %s - Mediation Initialized"),
    ONMEDIATIONFAILEDTOINITIALIZE("MAds SDK - %s - Mediation Failed to Initialize - Reason: %s"),
    LOADAD("MAds SDK - %s - Load Ad - %s"),
    ONADLOADED("MAds SDK - %s - Ad Loaded - %s - Request Id: %s - Network: %s - Revenue: %s"),
    ONADLOADFAILED("MAds SDK - %s - Ad Failed to Load - %s - Request Id: %s - Error: %s"),
    /**
     * SHOWAD, ONADSHOWN, ONADSHOWFAILED, ONADHIDDEN and ONADREWARDED open with two %s before the
     * event text, while the other ad events open with one, so their callers pass one extra leading
     * argument.
     */
    SHOWAD("MAds SDK - %s - %s - Show Ad - %s - Network: %s"),
    ONADSHOWN("MAds SDK - %s - %s - Ad Shown - %s - Request Id: %s - Network: %s - Entry Point: %s"),
    /**
     * Seven placeholders, with the entry point last.
     */
    ONADSHOWFAILED("MAds SDK - %s - %s - Ad Failed to Show - %s - Request Id: %s - Network: %s - Error: %s - Entry Point: %s"),
    ONADHIDDEN("MAds SDK - %s - %s - Ad Hidden - %s - Network: %s - Entry Point: %s"),
    ONADCLICKED("MAds SDK - %s - Ad Clicked - %s - Request Id: %s - Network: %s - Entry Point: %s"),
    ONADDISMISSED("MAds SDK - %s - Ad Dismissed - %s - Request Id: %s - Network: %s - Entry Point: %s"),
    ONADIMPRESSIONREGISTERED("MAds SDK - %s - Ad Impression Registered - %s - Request Id: %s - Network: %s - Revenue: %s - Entry Point: %s"),
    /**
     * "Reward: %s %s" takes two adjacent arguments, which makes eight placeholders in all.
     */
    ONADREWARDED("MAds SDK - %s - %s - Ad Rewarded - %s - Request Id: %s - Network: %s - Reward: %s %s - Entry Point: %s"),
    ONADEXPANDED("MAds SDK - %s - Ad Expanded - %s - Network: %s - Entry Point: %s"),
    ONADCOLLAPSED("MAds SDK - %s - Ad Collapsed - %s - Network: %s - Entry Point: %s"),
    DESTROYAD("MAds SDK - %s - Destroy Ad - %s - Network: %s"),
}
