/*
 * Gathers device and network facts from Android system services and builds them into a map of JSON
 * values. getDeviceInfo drives the work. It calls getConnectionType, which hands cellular networks
 * to getCellularGeneration, and it calls getDeviceRam. It then adds the app and SDK versions,
 * build data and the stored first-eCPM values. Each lookup takes its context from MediationUtils.
 * When the context, a permission or a service is missing, the lookups return fallback values such
 * as UNKNOWN, MOBILE_UNSPECIFIED, null or 0.0.
 */
package com.velsavio.madsandroidsdk.config;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velsavio.madsandroidsdk.base.AdFormat;
import com.velsavio.madsandroidsdk.utils.MediationUtils;
import com.velsavio.oneringandroid.logger.LogLevel;
import com.velsavio.oneringandroid.utils.Utils;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

public abstract class DeviceNetworkInfo {
    
    /**
     * Requires a context and the ACCESS_NETWORK_STATE permission; without either it returns
     * UNKNOWN. It also returns UNKNOWN when the connectivity service, the active network or its
     * capabilities are missing, or when looking them up throws.
     */
    public static ConnectionType getConnectionType() {
        final Context context = MediationUtils.INSTANCE.getContext();
        if (context == null) return ConnectionType.UNKNOWN;

        if (context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            final ConnectivityManager connectivityManager;
            final NetworkCapabilities networkCapabilities;

            try {
                Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The service is cast only if it really is a ConnectivityManager; anything else is
                // treated as missing.
                connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
                if (connectivityManager == null) return ConnectionType.UNKNOWN;

                final Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) return ConnectionType.UNKNOWN;

                networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities == null) return ConnectionType.UNKNOWN;
            } catch (Exception error) {
                MediationUtils.INSTANCE.log(LogLevel.ERROR, "MAds SDK - Failed to Retrieve Device Connection Type: " + error);
                return ConnectionType.UNKNOWN;
            }

            // Transports are tested in order and the first match wins, so a network that reports
            // both Wi-Fi and cellular counts as WIFI.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return ConnectionType.WIFI;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // A cellular network is refined to a generation such as MOBILE_4G by the telephony
                // lookup below.
                return getCellularGeneration(context);
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                // Ethernet and satellite are also reported as WIFI, not as OTHER.
                return ConnectionType.WIFI;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE)) {
                return ConnectionType.WIFI;
            }

            // Reached for a transport that none of the four checks match, for example Bluetooth.
            return ConnectionType.OTHER;
        }

        // Reached when ACCESS_NETWORK_STATE has not been granted.
        return ConnectionType.UNKNOWN;
    }

    /**
     * Maps the current data network type to a generation. A missing telephony service or a missing
     * READ_PHONE_STATE permission gives MOBILE_UNSPECIFIED, while an exception during the service
     * lookup gives UNKNOWN.
     */
    public static ConnectionType getCellularGeneration(final Context context) {
        final TelephonyManager telephonyManager;

        try {
            Object systemService = context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager = systemService instanceof TelephonyManager ? (TelephonyManager) systemService : null;
            if (telephonyManager == null) return ConnectionType.MOBILE_UNSPECIFIED;
        } catch (Exception error) {
            MediationUtils.INSTANCE.log(LogLevel.ERROR, "MAds SDK - Failed to Retrieve Device Cellular Generation: " + error);
            return ConnectionType.UNKNOWN;
        }

        // getDataNetworkType requires READ_PHONE_STATE and is called outside the try block, so
        // this check keeps a SecurityException from escaping.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ConnectionType.MOBILE_UNSPECIFIED;
        }

        final int networkType = telephonyManager.getDataNetworkType();
        // Each listed TelephonyManager constant maps to one bucket; for example,
        // NETWORK_TYPE_HSPAP gives MOBILE_3G and NETWORK_TYPE_NR gives MOBILE_5G.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return ConnectionType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return ConnectionType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return ConnectionType.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return ConnectionType.MOBILE_5G;
            // NETWORK_TYPE_UNKNOWN and any type not listed land here.
            default:
                return ConnectionType.MOBILE_UNSPECIFIED;
        }
    }

    /**
     * Returns total device memory in GiB. It returns null when there is no context, and 0.0 when
     * the activity service is missing or its lookup throws. For example, a totalMem of 4294967296
     * bytes gives 4.0.
     */
    public static Double getDeviceRam() {
        final Context context = MediationUtils.INSTANCE.getContext();
        if (context == null) return null;

        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        try {
            Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
            if (activityManager == null) return 0.0;

            activityManager.getMemoryInfo(memoryInfo);
        } catch (Exception error) {
            MediationUtils.INSTANCE.log(LogLevel.ERROR, "MAds SDK - Failed to Retrieve Device RAM: " + error);
            return 0.0;
        }

        // Total memory in GiB
        return memoryInfo.totalMem / (1024d * 1024d * 1024d);
    }

    /**
     * Builds a mutable map of eleven JSON values. A null context gives an appVersion of "unknown".
     * getConnectionType and getDeviceRam each fetch the context again on their own.
     */
    public static Map<String, JsonElement> getDeviceInfo() {
        final MediationUtils utils = MediationUtils.INSTANCE;
        final Context context = utils.getContext();
        final String appVersion = context != null ? Utils.INSTANCE.getAppVersion(context) : "unknown";
        final String sdkVersion = utils.getSDKVersion$MAdsAndroidSdk_release();
        // The value is ConnectionType's toString text, so changing that text changes what goes
        // into the map.
        final String connectionType = getConnectionType().toString();
        // Build.MODEL and Build.MANUFACTURER each fall back to "unknown" when null.
        final String model = android.os.Build.MODEL == null ? "unknown" : android.os.Build.MODEL;
        final String manufacturer = android.os.Build.MANUFACTURER == null ? "unknown" : android.os.Build.MANUFACTURER;
        // Build.VERSION.RELEASE is appended as is, for example "Android 14".
        final String os = "Android " + Build.VERSION.RELEASE;
        // ram is null only when there is no context, and that case is written as the integer 0
        // below; a failed lookup already gives 0.0.
        final Double ram = getDeviceRam();
        // Each stored first eCPM may be null; the nullable JsonPrimitive overload turns a null
        // into JsonNull.
        final Float previousFirstECPMInterstitial = FirstEcpmStore.getPreviousFirstEcpm(AdFormat.Interstitial);
        final Float previousFirstECPMRewarded = FirstEcpmStore.getPreviousFirstEcpm(AdFormat.RewardedVideo);
        final Float previousFirstECPMBanner = FirstEcpmStore.getPreviousFirstEcpm(AdFormat.Banner);
        final Float previousFirstECPMMREC = FirstEcpmStore.getPreviousFirstEcpm(AdFormat.MREC);
        return MapsKt.mutableMapOf(
            TuplesKt.to("appVersion", JsonElementKt.JsonPrimitive(appVersion)),
            TuplesKt.to("sdkVersion", JsonElementKt.JsonPrimitive(sdkVersion)),
            TuplesKt.to("connectionType", JsonElementKt.JsonPrimitive(connectionType)),
            TuplesKt.to("deviceModel", JsonElementKt.JsonPrimitive(model)),
            TuplesKt.to("deviceManufacturer", JsonElementKt.JsonPrimitive(manufacturer)),
            TuplesKt.to("os", JsonElementKt.JsonPrimitive(os)),
            TuplesKt.to("ram", JsonElementKt.JsonPrimitive(ram != null ? ram : 0)),
            TuplesKt.to("previousFirstEcpmInterstitial", JsonElementKt.JsonPrimitive(previousFirstECPMInterstitial)),
            TuplesKt.to("previousFirstEcpmRewarded", JsonElementKt.JsonPrimitive(previousFirstECPMRewarded)),
            TuplesKt.to("previousFirstEcpmBanner", JsonElementKt.JsonPrimitive(previousFirstECPMBanner)),
            TuplesKt.to("previousFirstEcpmMREC", JsonElementKt.JsonPrimitive(previousFirstECPMMREC))
        );
    }
}
