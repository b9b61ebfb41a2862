package com.velsavio.oneringandroid.network

import com.velsavio.oneringandroid.logger.base.ALogger

/**
 * The logger of the network classes; NetworkLoggerConfig exposes its settings.
 */
object NetworkLogger : ALogger()
