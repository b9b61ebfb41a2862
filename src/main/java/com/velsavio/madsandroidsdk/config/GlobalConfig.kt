package com.velsavio.madsandroidsdk.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The LiveOps "sdk_settings": global options for the SDK. A missing setting stays null and
 * Configs applies its default.
 *
 * @property configTimeoutSeconds how long a cached config waits for the server before it is used
 * @property dataDogSampleRate percentage of metric events that are sent
 */
@Serializable
data class GlobalConfig(
    @SerialName("debug_logs_enabled")
    val debugLogsEnabled: Boolean? = null,
    @SerialName("test_mode_enabled")
    val testModeEnabled: Boolean? = null,
    @SerialName("data_dog_sample_rate")
    val dataDogSampleRate: Int? = null,
    @SerialName("data_deletion_enabled")
    val dataDeletionEnabled: Boolean? = null,
    @SerialName("config_timeout_seconds")
    val configTimeoutSeconds: Double? = null,
)
