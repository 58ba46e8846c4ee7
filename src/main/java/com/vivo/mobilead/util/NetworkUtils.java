/*
 * Maps the active connection to one small int code: no connection, Wi-Fi, a mobile generation, or
 * some other transport. Checks run in order, so the Wi-Fi and other-transport cases return before
 * the mobile subtype is read.
 */
package com.vivo.mobilead.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /** 0 none, 100 Wi-Fi, 2, 3, 4 or 5 for a mobile network of that generation, 1 any other. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as no network, giving 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 100;
        }
        // Ethernet, Bluetooth and every other non-mobile transport give 1.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            // Every mobile subtype not listed above, such as UMTS, HSPA or an unknown subtype,
            // counts as 3.
            default:
                return 3;
        }
    }
}
