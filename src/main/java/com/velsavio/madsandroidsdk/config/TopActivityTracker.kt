/*
 * Ignores every activity lifecycle event except resume. On resume it logs the activity and passes
 * it to MediationUtils.setContext, so the shared context follows the most recently resumed
 * activity. The config loader reads MediationUtils.context for its cache files.
 */
package com.velsavio.madsandroidsdk.config

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

internal class TopActivityTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        MediationUtils.log(LogLevel.DEBUG, "MAds SDK - Top Activity - $activity")
        MediationUtils.setContext(activity)
    }
}
