/*
 * Stand-in for Google Mobile Ads' AdMobAdapter: the class that keys AdMob's own network extras
 * in an AdRequest and that responses name as their adapter.
 */
package com.google.ads.mediation.admob

class AdMobAdapter
