/*
 * Stand-in for AppLovin MAX's AppLovinSdkConfiguration: what an initialization answers with (the
 * project reads none of its members).
 */
package com.applovin.sdk

class AppLovinSdkConfiguration internal constructor()
