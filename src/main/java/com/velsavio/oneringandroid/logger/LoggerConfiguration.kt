/*
 * Settings a caller can change on a logger: enablement, level and a listener.
 */
package com.velsavio.oneringandroid.logger

interface LoggerConfiguration {

    fun setEnabled(enabled: Boolean)

    fun setLogLevel(level: LogLevel)

    fun setOnLogListener(listener: (logLevel: LogLevel, message: String) -> Unit)
}
