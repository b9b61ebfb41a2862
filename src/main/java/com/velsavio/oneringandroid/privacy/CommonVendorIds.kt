package com.velsavio.oneringandroid.privacy

/**
 * IAB TCF vendor ids of the vendors whose consent the SDKs read.
 */
enum class CommonVendorIds(val id: Int) {
    GoogleAdvertisingProducts(755)
}
