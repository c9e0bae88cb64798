/*
 * Reads device identity, the Android id and a short hardware and OS summary, for use by other
 * parts of the SDK.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.os.Build;
import android.provider.Settings;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

public class DeviceUtils {

    /**
     * The device's Android id.
     */
    public static String getuniqueId() {
        // XCKConfigure.init must have run first, otherwise getContext() is null.
        return Settings.Secure.getString(XCKConfigure.getIntance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceInfos() {
        // Joins manufacturer, model, OS release and API level with "|", e.g. "Maker|Model|11|30".
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }
}
