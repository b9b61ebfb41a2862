package com.velsavio.oneringandroid.logger

import com.velsavio.oneringandroid.logger.base.ALogger

/**
 * A plain logger with ALogger's behaviour, for code that keeps its own instance.
 */
class Logger : ALogger()
