/*
 * Opens the AdMob Ad Inspector with the shared MediationUtils context and logs, at debug level,
 * any error the inspector reports.
 */
package com.velsavio.madsandroidsdk.mediations.admob

import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.MobileAds
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

internal object OpenAdInspectorCoroutine {

    fun openAdInspector() {
        // With no context set, nothing opens and nothing is logged.
        MediationUtils.context?.let { context ->
            MobileAds.openAdInspector(context) { adInspectorError: AdInspectorError? ->
                adInspectorError?.let {
                    MediationUtils.log(
                        LogLevel.DEBUG,
                        "MAds SDK - AdMob - Ad Inspector - Error: $it"
                    )
                }
            }
        }
    }
}
