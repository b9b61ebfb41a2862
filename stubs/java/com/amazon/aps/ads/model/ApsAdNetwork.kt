/*
 * Stand-in for Amazon APS' ApsAdNetwork: the ad network a bid is requested for.
 */
package com.amazon.aps.ads.model

enum class ApsAdNetwork { MAX }
