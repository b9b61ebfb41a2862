/*
 * Lists connection kinds, with the mobile ones split by network generation, plus UNKNOWN and
 * OTHER.
 */
package com.velsavio.madsandroidsdk.config

/**
 * The device's connection, sent as the "connectionType" segment of the config request.
 */
enum class ConnectionType {
    UNKNOWN,
    OTHER,
    WIFI,
    MOBILE_UNSPECIFIED,
    MOBILE_2G,
    MOBILE_3G,
    MOBILE_4G,
    MOBILE_5G,
}
