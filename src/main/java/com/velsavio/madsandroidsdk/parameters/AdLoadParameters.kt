package com.velsavio.madsandroidsdk.parameters

// The load parameters of an interstitial or rewarded video ad.
class AdLoadParameters : AAdLoadParameters()
