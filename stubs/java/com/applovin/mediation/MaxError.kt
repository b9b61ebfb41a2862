/*
 * Stand-in for AppLovin MAX's MaxError: the message of a failed load or display.
 */
package com.applovin.mediation

class MaxError(val message: String)
