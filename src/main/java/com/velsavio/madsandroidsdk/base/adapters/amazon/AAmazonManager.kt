/*
 * Declares the contract for an Amazon ads adapter: initialization plus factories for banner,
 * interstitial and rewarded video ads. The companion builds an instance by reflection from a class
 * name, so the adapter is used only if that class is present at run time, and it logs whether it
 * was found.
 */
package com.velsavio.madsandroidsdk.base.adapters.amazon

import android.content.Context
import com.velsavio.madsandroidsdk.mediation.Mediation
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel

internal abstract class AAmazonManager {

    abstract fun initialize(context: Context, amazonKey: String, debugLogs: Boolean, testMode: Boolean)
    abstract fun getAmazonBannerAd(amazonAdUnitId: String?): IAmazonBanner?
    abstract fun getAmazonInterstitialAd(amazonAdUnitId: String?): IAmazonBaseAd?
    abstract fun getAmazonRewardedVideoAd(amazonAdUnitId: String?): IAmazonBaseAd?

    companion object {

        // Returns null, and logs the failure, when the class is missing, cannot be instantiated,
        // or is not an AAmazonManager.
        fun getAmazonManager(mediation: Mediation, className: String): AAmazonManager? {
            val successMessage = "MAds SDK - $mediation - Amazon Adapter has been found."
            val failureMessage = "MAds SDK - $mediation - Amazon Adapter not found."

            return try {
                (Class.forName(className).constructors[0].newInstance() as? AAmazonManager).also {
                    if (it != null) {
                        MediationUtils.log(LogLevel.DEBUG, successMessage)
                    } else {
                        MediationUtils.log(LogLevel.DEBUG, failureMessage)
                    }
                }
            } catch (e: Exception) {
                // Any reflection exception, such as ClassNotFoundException, ends here and gives
                // null instead of crashing.
                MediationUtils.log(LogLevel.DEBUG, failureMessage)
                null
            }
        }

    }

}
