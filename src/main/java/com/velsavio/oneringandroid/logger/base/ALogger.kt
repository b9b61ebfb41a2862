package com.velsavio.oneringandroid.logger.base

import android.util.Log
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.LoggerProperties
import java.util.Properties

abstract class ALogger {

    /**
     * defaultLogLevel is read only when an instance is constructed, so changing it later leaves
     * existing loggers at their current level.
     */
    companion object {
        /**
         * Log level that new logger instances start with.
         */
        var defaultLogLevel: LogLevel = LogLevel.ERROR
    }

    /**
     * Properties read with readPropertiesFromFile, used as message formats
     */
    private var properties: Properties? = null

    /**
     * log level priority
     */
    private var logLevel: LogLevel = defaultLogLevel

    /**
     * Tag used by every log overload that takes no tag argument.
     */
    private var defaultTag: String = "ONE_RING"

    /**
     * Stored callback for the overloads without an onLog argument; null means no callback runs.
     */
    private var onLog: ((LogLevel, String) -> Unit)? = null

    /**
     *
     * signal if the log is enabled
     *
     */
    private var logEnabled: Boolean = true

    /**
     * Returns the current LogLevel.
     *
     * @return Current LogLevel.
     */
    val currentLogLevel: LogLevel
        get() = logLevel

    fun getProperty(propertyName: String): String? {
        // Null when properties were never loaded, the key is missing, or its value is not a
        // String.
        return this.properties?.get(propertyName) as? String
    }

    /**
     * Determines if a message is to be logged based on its LogLevel and the
     * current LogLevel of the Logger instance.
     *
     * @param level
     * *            The LogLevel the message was logged at.
     *
     * @return <code>true</code> if the message should actually be logged.
     * * <code>false</code> otherwise.
     */
    open fun isLogEnabled(level: LogLevel): Boolean {
        // A message passes when its level value is at least the threshold's, so raising the
        // threshold hides lower-priority levels.
        return logEnabled && (level.level >= logLevel.level)
    }

    /**
     * Log an message.
     *
     * @param level
     * *            Level
     * @param message
     * *            Message
     */
    fun log(level: LogLevel, message: String) {
        dispatchLog(level, message, defaultTag, onLog)
    }

    /**
     * The given callback replaces the stored one for this call only; the stored one is left
     * unchanged.
     */
    fun log(level: LogLevel, message: String, onLog: (LogLevel, String) -> Unit) {
        dispatchLog(level, message, defaultTag, onLog)
    }

    fun log(level: LogLevel, message: String, tag: String) {
        dispatchLog(level, message, tag, onLog)
    }

    fun log(level: LogLevel, message: String, tag: String, onLog: (LogLevel, String) -> Unit) {
        dispatchLog(level, message, tag, onLog)
    }

    /**
     * Log an message.
     *
     * @param level
     * *            Level
     * @param propertyName
     * *            String key of mapped properties
     * @param completions
     * *            Values of keys to be assigned
     */
    fun logFromProperty(
        level: LogLevel,
        propertyName: String,
        vararg completions: String
    ) {
        // An unknown property drops the message without any output. String.format throws if a
        // format specifier has no matching completion; extra completions are ignored.
        val propertyValue = this.getProperty(propertyName)
        if (propertyValue != null) {
            log(level, String.format(propertyValue, *completions))
        }
    }

    /**
     * Sets the current logging LogLevel of the Logger instance.
     *
     * @param level
     * *            The new LogLevel.
     */
    fun setLogLevel(level: LogLevel) {
        this.logLevel = level
    }

    /**
     * Logs a verbose message.
     *
     * @param str
     * *            Message
     */
    fun verbose(str: String, className: String = this::class.simpleName ?: "") {
        // By default className is the runtime subclass's simple name, or empty when it has none,
        // as with an anonymous class.
        this.log(LogLevel.VERBOSE, "[$className] $str")
    }

    /**
     * Logs a debug message.
     *
     * @param str
     * *            Message
     */
    fun debug(str: String, className: String = this::class.simpleName ?: "") {
        this.log(LogLevel.DEBUG, "[$className] $str")
    }

    /**
     * Logs an info message.
     *
     * @param str
     * *            Message
     */
    fun info(str: String, className: String = this::class.simpleName ?: "") {
        this.log(LogLevel.INFO, "[$className] $str")
    }

    /**
     * Logs an error message.
     *
     * @param str
     * *            Message
     */
    fun error(str: String, className: String = this::class.simpleName ?: "") {
        this.log(LogLevel.ERROR, "[$className] $str")
    }

    /**
     * Logs a warn message.
     *
     * @param str
     * *            Message
     */
    fun warn(str: String, className: String = this::class.simpleName ?: "") {
        this.log(LogLevel.WARN, "[$className] $str")
    }

    /**
     * Logs a message whose format is taken from a property.
     *
     * @param propertyName
     * *            Name of the property
     * @param completions
     * *            Varargs that are chained to the format
     */
    fun logFromProperty(
        level: LogLevel,
        tag: String,
        onLog : (LogLevel, String) -> Unit,
        propertyName: String,
        vararg completions: String
    ) {
        val propertyValue = properties?.get(propertyName) as? String
        if (propertyValue != null) {
            this.log(level, String.format(propertyValue, *completions), tag, onLog)
        }
    }

    fun logFromProperty(
        level: LogLevel,
        onLog : (LogLevel, String) -> Unit,
        propertyName: String,
        vararg completions: String
    ) {
        val propertyValue = properties?.get(propertyName) as? String
        if (propertyValue != null) {
            this.log(level, String.format(propertyValue, *completions), onLog)
        }
    }

    fun logFromProperty(
        level: LogLevel,
        tag: String,
        propertyName: String,
        vararg completions: String
    ) {
        val propertyValue = properties?.get(propertyName) as? String
        if (propertyValue != null) {
            this.log(level, String.format(propertyValue, *completions), tag)
        }
    }
    

    /**
     * Resets this logger's level, default tag, enabled flag and log callback.
     */
    fun reset() {
        // Always ERROR, not defaultLogLevel. Loaded properties are kept.
        logLevel = LogLevel.ERROR
        defaultTag = "ONE_RING"
        logEnabled = true
        onLog = null
    }

    /**
     * Set the tag value for the logging methods that not set it like argument.
     *
     * @param tag
     * *            Default tag
     */
    fun setDefaultTag(tag: String) {
        defaultTag = tag
    }

    fun setIsLogEnabled(isEnabled: Boolean) {
        logEnabled = isEnabled
    }

    fun setOnLog(onLog: (LogLevel, String) -> Unit) {
        this.onLog = onLog
    }

    fun readPropertiesFromFile(classLoader: ClassLoader, fileName: String) {
        // Replaces any previously loaded properties as a whole.
        properties = LoggerProperties().readInputProperties(classLoader, fileName)
    }

    /**
     * Logs an message based on the LogLevel.
     *
     * @param level
     * *            The LogLevel at which to log.
     * @param message
     * *            The message to log.
     * @param tag
     * *            Tag
     */
    fun dispatchLog(
        level: LogLevel,
        message: String,
        tag: String,
        onLog : ((LogLevel, String) -> Unit)?
    ) {
        // The level threshold and logEnabled only gate logcat output, not the callback below.
        if (this.isLogEnabled(level)) {

            when (level) {
                LogLevel.NONE -> {
                }
                LogLevel.ERROR -> Log.e(tag, message)
                LogLevel.WARN -> Log.w(tag, message)
                LogLevel.INFO -> Log.i(tag, message)
                LogLevel.DEBUG -> Log.d(tag, message)
                LogLevel.VERBOSE -> Log.v(tag, message)
            }

        }

        // The callback runs for every level except NONE, even when the threshold or
        // setIsLogEnabled(false) suppressed logcat.
        if(level != LogLevel.NONE && onLog != null)
            onLog(level, message)
    }



}
