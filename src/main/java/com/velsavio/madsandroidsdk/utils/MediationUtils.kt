package com.velsavio.madsandroidsdk.utils

import android.app.Activity
import android.content.Context

import com.velsavio.madsandroidsdk.config.LogMessages
import com.velsavio.madsandroidsdk.events.helper.DatadogEventBuilder
import com.velsavio.madsandroidsdk.events.helper.impressionLostEvent
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.logger.Logger
import com.velsavio.oneringandroid.network.NetworkLoggerConfig
import com.velsavio.oneringandroid.utils.Utils

import java.lang.ref.WeakReference

import kotlin.math.pow

import kotlinx.coroutines.launch

object MediationUtils {

    const val MEDIATION_PACKAGE_NAME = "com.velsavio.madsandroidsdk.mediations"

    const val MADS_SDK_TAG = "MAdsSDK"
    /**
     * The weak reference keeps the object from holding the context alive. getContext() returns
     * null once it is collected.
     */
    private var contextReference: WeakReference<Context>? = null
    private val logger = Logger()

    init {
        logger.setDefaultTag(MADS_SDK_TAG)
        // This runs on first access to the object and sets INFO for both the SDK logger and the
        // network logger.
        setLogLevel(LogLevel.INFO)
    }
    /**
     * Set context
     *
     * @param context application context
     */
    internal fun setContext(context: Context) {
        contextReference = WeakReference(context)
    }
    /**
     * Get current application context
     *
     * @return context
     */
    fun getContext(): Context? {
        return contextReference?.get()
    }
    /**
     * Get current activity
     *
     * @return the stored context if it is an activity, otherwise null
     */
    fun getActivity(): Activity? {
        val context = getContext()
        // This is only non-null when an Activity, rather than the application context, was passed
        // to setContext.
        return context as? Activity
    }

    internal val context: Context? get() = getContext()

    internal val activity: Activity? get() = getActivity()

    /**
     * Get app Id
     *
     * @return app Id
     */
    internal fun getAppId(): String {
        return "madssdk"
    }

    internal fun getAppVersion(): String {
        // An empty string is returned once the context is gone.
        val context = contextReference?.get() ?: return ""
        return Utils.getAppVersion(context)
    }


    internal fun getBundleId(): String {
        val context = contextReference?.get() ?: return ""
        return Utils.getBundleId(context)
    }

    /**
     * Get current platform
     *
     * @return current platform -> 'android'
     */
    internal fun getPlatform(): String {
        return "android"
    }

    /**
     * Get current MAdsSDK version
     *
     * @return current MAdsSDK version
     */
    internal fun getSDKVersion(): String {
        // The result is always three parts. Missing parts become "0" and extra parts are dropped,
        // so "5.1" would give "5.1.0".
        val versionComponents = arrayOf("0", "0", "0")
        val split = "5.0.0".split(".")
        split.forEachIndexed { index, elem ->
            if (index < versionComponents.size) {
                versionComponents[index] = elem
            }
        }
        return "${versionComponents[0]}.${versionComponents[1]}.${versionComponents[2]}"
    }

    /**
     * Get current log level
     *
     * @return current log level
     */
    internal fun getLogLevel(): LogLevel {
        return logger.currentLogLevel
    }

    // Named apart from getLogLevel/setLogLevel, whose JVM names the internal accessors would take.
    internal var logLevel: LogLevel
        @JvmName("readLogLevel") get() = getLogLevel()
        @JvmName("writeLogLevel") set(value) = setLogLevel(value)

    /**
     * Set log level to be used by the SDK
     *
     * @param logLevel level used by the SDK to log messages
     */
    internal fun setLogLevel(logLevel: LogLevel) {
        logger.setLogLevel(logLevel)
        NetworkLoggerConfig.setLogLevel(logLevel)
    }

    fun log(logLevel: LogLevel, message: String) {
        logger.log(logLevel, message)
    }

    fun logFromMessages(logLevel: LogLevel, message: LogMessages, vararg params: String) {
        // Formatting is skipped when the level is off. The params must cover every format
        // specifier, or String.format throws.
        if (!logger.isLogEnabled(logLevel)) return
        logger.log(logLevel, String.format(message.message, *params))
    }

    /**
     * Calculate sleep time between requests
     */
    internal fun calculateExponentialBackoffDelay(numRetries: Int): Long {
        // This is 100 ms times 2^numRetries with no cap: 0 gives 100, 3 gives 800.
        return (2.0.pow(numRetries.toDouble()) * 100).toLong()
    }

    fun reportImpressionRegisteredLost() {

        if (!DatadogEventBuilder.isSampleEnabled()) {
            return
        }

        // Fire-and-forget: this returns before the event is sent.
        DatadogEventBuilder.scope.value.launch {
            impressionLostEvent()
        }
    }

    internal fun timeIntervalInSeconds(startTimeInMillis: Long): Double {
        val endTime = System.currentTimeMillis()
        // This uses wall-clock time, so a clock change can make the interval negative.
        return (endTime - startTimeInMillis) / 1000.0
    }

    fun convertRevenueToECPM(revenue: Double): Double {
        // eCPM is revenue per thousand impressions, so 0.002 becomes 2.0.
        return revenue * 1000
    }

}
