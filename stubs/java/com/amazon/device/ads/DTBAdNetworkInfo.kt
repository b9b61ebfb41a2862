/*
 * Stand-in for Amazon APS' DTBAdNetworkInfo: the ad network a bid request is made for.
 */
package com.amazon.device.ads

import com.amazon.aps.ads.model.ApsAdNetwork

class DTBAdNetworkInfo(adNetwork: ApsAdNetwork)
