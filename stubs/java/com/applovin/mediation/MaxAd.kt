/*
 * Stand-in for AppLovin MAX's MaxAd: the network name, network placement and revenue of a loaded
 * ad (set per ad unit id through MaxTestControl.setAd).
 */
package com.applovin.mediation

class MaxAd(val networkName: String, val networkPlacement: String, val revenue: Double)
