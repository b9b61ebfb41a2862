package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.Serializable

/**
 * One mediation of the config with its ad units per format.
 */
@Serializable(with = MediationConfigSerializer::class)
data class MediationConfigEntry(
    val adUnitsPerFormat: AdFormatConfigs,
    val mediation: MediationKeys,
)
