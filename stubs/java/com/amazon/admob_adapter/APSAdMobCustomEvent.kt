/*
 * Stand-in for Amazon APS' AdMob custom event: the class that keys the Amazon extras bundle
 * (built by DTBAdUtil) in an AdMob request.
 */
package com.amazon.admob_adapter

class APSAdMobCustomEvent
