/*
 * Stand-in for AppLovin MAX's MaxReward: the label and amount a rewarded ad grants.
 */
package com.applovin.mediation

class MaxReward(val label: String, val amount: Double)
