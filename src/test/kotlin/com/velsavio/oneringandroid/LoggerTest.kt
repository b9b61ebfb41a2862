/*
 * Checks Logger's threshold, its default tag and its listener, reading from Robolectric's
 * ShadowLog what reached android.util.Log. It also checks how Logger formats messages from a
 * properties resource.
 */
package com.velsavio.oneringandroid

import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.Logger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun thresholdTagAndListener() {
        val logger = Logger()
        val heard = mutableListOf<LogLevel>()
        logger.setDefaultTag("TAG_A")
        logger.setLogLevel(LogLevel.WARN)
        logger.setOnLog { level, _ -> heard += level }

        // Logs every level in declaration order, each with the message "m-<level>".
        LogLevel.entries.forEach { logger.log(it, "m-$it") }

        // Only WARN and ERROR reach Log under the default tag, so levels below the WARN threshold
        // are not written.
        assertEquals(listOf("m-WARN", "m-ERROR"), ShadowLog.getLogsForTag("TAG_A").map { it.msg })
        // The listener hears every level except NONE, including those below the threshold, so the
        // threshold filters only what is written to Log.
        assertEquals(LogLevel.entries - LogLevel.NONE, heard)

        logger.setLogLevel(LogLevel.NONE)
        // With the threshold at NONE even ERROR is not written, and the explicit tag TAG_B takes
        // the place of the default tag.
        logger.log(LogLevel.ERROR, "hidden", "TAG_B")
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("TAG_B"))
    }

    @Test
    fun formatFromPropertiesFile() {
        val logger = Logger()
        val messages = mutableListOf<String>()
        logger.readPropertiesFromFile(javaClass.classLoader!!, "logger-test.properties")
        // The pattern for "load.failed" is filled with "banner" and "3". The unknown key that
        // follows sends nothing to its callback, which is why only one message is collected.
        logger.logFromProperty(LogLevel.ERROR, { _, message -> messages += message }, "load.failed", "banner", "3")
        logger.logFromProperty(LogLevel.ERROR, { _, message -> messages += message }, "unknown.key", "x")
        assertEquals(listOf("Load of banner failed after 3 tries"), messages)
    }
}
