package com.velsavio.madsandroidsdk.base

/**
 * Class used to store ad revenue information
*/
class ImpressionData(
    val currency: String, //currency of the revenue
    val revenue: Double //revenue value
)
