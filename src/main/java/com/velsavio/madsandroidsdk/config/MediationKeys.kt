/*
 * Holds the keys a mediation starts with. Every field is nullable and defaults to null, so a
 * config entry can leave any of them out.
 */
package com.velsavio.madsandroidsdk.config

import com.velsavio.madsandroidsdk.mediation.Mediation
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Which mediation an entry is for and the keys it starts with.
 *
 * @property mediationKey the mediation's own app key
 * @property amazonMediationKey the Amazon app key, when Amazon pre-bids are used
 */
@Serializable
data class MediationKeys(
    val mediation: Mediation? = null,
    @SerialName("mediation_key")
    val mediationKey: String? = null,
    @SerialName("amazon_mediation_key")
    val amazonMediationKey: String? = null,
)

/**
 * Delegates all work to the generated serializer, so the "mediation_key" and
 * "amazon_mediation_key" names apply unchanged. Being internal, it is visible only inside this
 * module.
 */
internal object MediationKeysSerializer : KSerializer<MediationKeys> by MediationKeys.serializer()
