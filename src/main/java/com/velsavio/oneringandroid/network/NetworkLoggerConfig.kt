/*
 * Exposes NetworkLogger's settings as a LoggerConfiguration by delegating to
 * NetworkLogger.asConfig().
 */
package com.velsavio.oneringandroid.network

import com.velsavio.oneringandroid.logger.LoggerConfiguration
import com.velsavio.oneringandroid.logger.asConfig

object NetworkLoggerConfig : LoggerConfiguration by NetworkLogger.asConfig()
