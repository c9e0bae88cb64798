/*
 * Reports the active network's type name, or NONE when there is no connectivity service, no active
 * network or no live connection.
 */
package com.lantetia.tirisfirebasesdk.module.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * The active network's type: WIFI, MOBILE, another type's name, or NONE.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is known but not connected also counts as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }
}
