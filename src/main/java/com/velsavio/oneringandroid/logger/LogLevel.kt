/*
 * Levels reuse Android's Log priorities, so they compare directly with them.
 */
package com.velsavio.oneringandroid.logger

import android.util.Log

/**
 * Log levels with Android's Log priorities: a message passes when its level is at least the
 * logger's threshold, so NONE (above all) silences every message.
 */
enum class LogLevel(val level: Int) {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR),
    /**
     * Int.MAX_VALUE is above every Android priority, so no message reaches it.
     */
    NONE(Int.MAX_VALUE)
}
