package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The LiveOps "mediations": the primary entries, then the secondary ones.
 */
@Serializable
data class ConfigGroups(
    val entries: List<MediationConfigEntry>? = null,
    @SerialName("secondary_entries")
    val secondaryEntries: List<MediationConfigEntry>? = null,
)
