/*
 * Adapts an ALogger to LoggerConfiguration, forwarding each setting to it; Java callers see these
 * functions in the class LoggerConfigurationKt.
 */
@file:JvmName("LoggerConfigurationKt")

package com.velsavio.oneringandroid.logger

import com.velsavio.oneringandroid.logger.base.ALogger

fun ALogger.asConfig(): LoggerConfiguration =
    object : LoggerConfiguration {

        override fun setEnabled(enabled: Boolean) {
            setIsLogEnabled(enabled)
        }

        override fun setLogLevel(level: LogLevel) {
            // The explicit receiver is needed because an unqualified setLogLevel would call this
            // method itself and recurse.
            this@asConfig.setLogLevel(level)
        }

        override fun setOnLogListener(listener: (logLevel: LogLevel, message: String) -> Unit) {
            this@asConfig.setOnLog(listener)
        }

    }
