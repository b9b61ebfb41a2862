/*
 * Stand-in for Amazon APS' MRAIDPolicy: which MRAID policy AdRegistration applies.
 */
package com.amazon.device.ads

enum class MRAIDPolicy { CUSTOM }
