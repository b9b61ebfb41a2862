package com.velsavio.oneringandroid.logger

/**
 * Log levels with Android's Log priorities: a message passes when its level is at least the
 * logger's threshold, so NONE (above all) silences every message.
 */
enum class LogLevel(val level: Int) {
    VERBOSE(2),
    DEBUG(3),
    INFO(4),
    WARN(5),
    ERROR(6),
    NONE(Int.MAX_VALUE)
}
