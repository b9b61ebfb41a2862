/*
 * When live-ops data loads, decides whether to register the device's ad network history with the
 * backend. onLiveOpsLoad checks the delete flag, the consent, the AD_ID permission and the
 * advertising ID, then launches registerNetworkHistory on a background coroutine.
 * registerNetworkHistory needs a context, a user ID and an app version, then gathers the ad
 * networks whose classes can be loaded and posts them. The app version is stored only after a
 * successful response, so later loads with the same version skip the request and failed attempts
 * run again.
 */
package com.velsavio.madsandroidsdk.privacy.networkdeletion

import android.content.Context
import android.content.pm.PackageManager
import com.velsavio.madsandroidsdk.mediation.MediationInitializer
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicy
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyDoNotSell
import com.velsavio.madsandroidsdk.privacy.DataProtectionPolicyGDPR
import com.velsavio.madsandroidsdk.utils.MediationUtils
import com.velsavio.oneringandroid.logger.LogLevel
import com.velsavio.oneringandroid.network.HttpHandler
import com.velsavio.oneringandroid.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

internal class NetworkDeletionManager {

    internal fun onLiveOpsLoad(
        delete: Boolean,
        dataProtectionPolicy: DataProtectionPolicy,
        advertisingId: String?
    ) {
        if (!delete) return

        // Deletion proceeds only on GDPR opt-in, or on Do Not Sell without opt-out; any other
        // policy type skips it. Example: DoNotSell with optOut=false gives shouldDelete=true.
        val shouldDelete = when {
            dataProtectionPolicy is DataProtectionPolicyGDPR -> dataProtectionPolicy.optIn
            dataProtectionPolicy is DataProtectionPolicyDoNotSell -> !(dataProtectionPolicy.optOut)
            else -> false
        }
        if (!shouldDelete) return

        val context = MediationUtils.getContext()
        // Reads the permissions the app's manifest requests. A null context or a null permission
        // list counts as no permission.
        val hasAdIdPermission = context?.let { appContext ->
            val packageInfo = appContext.packageManager.getPackageInfo(
                appContext.packageName,
                PackageManager.GET_PERMISSIONS
            )
            packageInfo.requestedPermissions?.contains(
                "com.google.android.gms.permission.AD_ID"
            ) == true
        } ?: false
        if (!hasAdIdPermission) return

        if (advertisingId.isNullOrEmpty() || advertisingId == "00000000-0000-0000-0000-000000000000") {
            MediationUtils.log(LogLevel.WARN, "$TAG - onLiveOpsLoad - Advertising ID not available - Skipping request")
            return
        }

        // The caller returns before the request runs, and nothing here keeps or cancels the
        // launched job.
        CoroutineScope(Dispatchers.Default).launch {
            registerNetworkHistory(advertisingId)
        }
    }

    /**
     * Each missing input is logged at debug level and returns without contacting the backend.
     * consentedId is sent as the deviceId.
     */
    internal suspend fun registerNetworkHistory(consentedId: String) {
        val context = MediationUtils.getContext() ?: run {
            MediationUtils.log(LogLevel.DEBUG, "$TAG - Network Deletion - Context not available - Skipping request")
            return
        }

        // An empty user ID is treated the same as null.
        val userId = MediationInitializer.userId?.takeIf { it.isNotEmpty() } ?: run {
            MediationUtils.log(LogLevel.DEBUG, "$TAG - Network Deletion - User ID not available - Skipping request")
            return
        }

        val appVersion = MediationUtils.getAppVersion().takeIf { it.isNotBlank() } ?: run {
            MediationUtils.log(LogLevel.DEBUG, "$TAG - Network Deletion - App version not available - Skipping request")
            return
        }

        val prefs = context.getSharedPreferences("network_deletion_manager", Context.MODE_PRIVATE)
        val lastRegisteredVersion = prefs.getString("network_history_last_app_version", null)
        // Example: stored 2.3.0 and current 2.3.0 returns here, while after an update to 2.4.0 the
        // request is sent again.
        if (lastRegisteredVersion == appVersion) return

        // Empty when no network's presence class loads.
        val deletionNetworks = PresentNetworksProvider().getPresentNetwork()
        if (deletionNetworks.isEmpty()) {
            MediationUtils.log(LogLevel.DEBUG, "$TAG - Network Deletion - No ad networks found - Skipping request")
            return
        }

        val requestBody = RegisterHistoryRequest(
            userId = userId,
            deviceId = consentedId,
            bundleId = Utils.getBundleId(context),
            platform = MediationUtils.getPlatform(),
            adNetworkIds = deletionNetworks
        )
        try {
            val httpResponse = NetworkDeletionApiClient().registerHistory(requestBody)
            if (httpResponse.isSuccessful()) {
                MediationUtils.log(LogLevel.INFO, "$TAG - Network Deletion - Network history registered successfully")
                // commit writes synchronously on this background coroutine. Storing the version
                // only here means any failure leaves the request to be sent again on the next
                // qualifying load.
                prefs.edit().putString("network_history_last_app_version", appVersion).commit()
            } else {
                // A missing or empty body leaves the error as "unknown". A body that fails to
                // decode throws and is reported by the catch below instead.
                val errorResponse = httpResponse.content
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { HttpHandler.jsonFormat.decodeFromString<ErrorResponse?>(it) }

                val statusCode = httpResponse.responseCode
                val error = errorResponse?.error ?: "unknown"
                val details = errorResponse?.details?.let { " - details: $it" } ?: ""
                MediationUtils.log(LogLevel.ERROR, "$TAG - Network Deletion - Backend request failed - statusCode: $statusCode - error: $error$details")
            }
        } catch (e: Exception) {
            // Catches network and decoding exceptions. Nothing is stored, so the next qualifying
            // load tries again.
            MediationUtils.log(LogLevel.ERROR, "$TAG - Network Deletion - Request failed with exception - ${e.message}")
        }
    }

    companion object {
        private const val TAG = "NetworkDeletionManager"
    }
}
