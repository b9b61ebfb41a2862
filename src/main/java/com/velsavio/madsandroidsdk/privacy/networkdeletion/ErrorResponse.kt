/*
 * JSON error body of a failed history registration. The details field is optional.
 */
package com.velsavio.madsandroidsdk.privacy.networkdeletion

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorResponse(
    val error: String,
    val details: String? = null
)
