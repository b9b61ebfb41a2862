@file:JvmName("ALoggerKt")

package com.velsavio.oneringandroid.logger.base

import com.velsavio.oneringandroid.logger.LogLevel

/**
 * Logs a debug message.
 *
 * @param str
 * *            Message
 */
fun Any.debug(logger : ALogger, str: String, className: String = this::class.simpleName ?: "") {
    // className defaults to the receiver's class, not the logger's, so the prefix names the
    // calling object. It is empty when simpleName is null.
    logger.log(LogLevel.DEBUG, "[$className] $str")
}

/**
 * Logs an info message.
 *
 * @param str
 * *            Message
 */
fun Any.info(logger: ALogger, str: String, className: String = this::class.simpleName ?: ""){
    logger.log(LogLevel.INFO, "[" + className + "] " + str)
}

/**
 * Logs an error message.
 *
 * @param str
 * *            Message
 */
fun Any.error(logger: ALogger, str: String, className: String = this::class.simpleName ?: ""){
    logger.log(LogLevel.ERROR, "[" + className + "] " + str)
}


/**
 * Logs a warn message.
 *
 * @param str
 * *            Message
 */
fun Any.warn(logger: ALogger, str: String, className: String = this::class.simpleName ?: ""){
    logger.log(LogLevel.WARN, "[" + className + "] " + str)
}


/**
 * Uses the logger's default tag and stored callback, like the other extensions.
 */
fun Any.verbose(logger: ALogger, str: String, className: String = this::class.simpleName ?: ""){
    logger.log(LogLevel.VERBOSE, "[" + className + "] " + str)
}
