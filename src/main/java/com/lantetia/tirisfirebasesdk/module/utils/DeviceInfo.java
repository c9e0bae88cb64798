/*
 * Collects device and app attributes from the context given at construction and from Build, Locale
 * and the display metrics. Each getter returns a string or a number ready for upload, and each one
 * reads its value fresh on every call. The screen getters all read the same screenLayout bits and
 * keep only the part they need.
 */
package com.lantetia.tirisfirebasesdk.module.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.Locale;

/**
 * The device and app attributes that the data upload sends.
 */
public class DeviceInfo {
    /**
     * Resources and the package manager are read through this context. getPackageName ignores it
     * and uses its own parameter instead.
     */
    private final Context context;
    private final String version;

    public DeviceInfo(Context context, String version) {
        this.context = context;
        this.version = version;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public String getDeviceType() {
        // Size bits at LARGE or above, which includes XLARGE, give "tablet"; SMALL, NORMAL and
        // UNDEFINED give "phone".
        int size = getScreenLayout() & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getOsName() {
        return "android";
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getApiLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getScreenSize() {
        switch (getScreenLayout() & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            // UNDEFINED size bits, or any value not listed, give an empty string.
            default:
                return "";
        }
    }

    public String getScreenFormat() {
        int format = getScreenLayout() & Configuration.SCREENLAYOUT_LONG_MASK;
        // Only the LONG bits count: LONG_YES gives "long", and LONG_NO or undefined gives
        // "normal".
        return format == Configuration.SCREENLAYOUT_LONG_YES ? "long" : "normal";
    }

    public String getScreenDensity() {
        int density = getDisplayMetrics().densityDpi;
        // Up to 120 dpi is "low" and up to 160 is "medium"; anything denser, e.g. 240 or 480, is
        // "high".
        if (density <= DisplayMetrics.DENSITY_LOW) {
            return "low";
        }
        return density <= DisplayMetrics.DENSITY_MEDIUM ? "medium" : "high";
    }

    public String getDisplayWidth() {
        return String.valueOf(getDisplayMetrics().widthPixels);
    }

    public String getDisplayHeight() {
        return String.valueOf(getDisplayMetrics().heightPixels);
    }

    public String getClientSdk() {
        // There is no separator: version "1.0" gives "android1.0".
        return "android" + version;
    }

    public String getHardwareName() {
        return Build.DISPLAY;
    }

    public String getABI() {
        // Lists the ABIs in order of preference, e.g. "[arm64-v8a, armeabi-v7a]".
        return Arrays.toString(Build.SUPPORTED_ABIS);
    }

    public String getBuildName() {
        return Build.ID;
    }

    public long getAppInstallTime() {
        PackageInfo info = getPackageInfo();
        // Milliseconds since the epoch, or 0 when the package info can't be read; the same holds
        // for getAppUpdateTime.
        return info == null ? 0 : info.firstInstallTime;
    }

    public long getAppUpdateTime() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.lastUpdateTime;
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private int getScreenLayout() {
        return context.getResources().getConfiguration().screenLayout;
    }

    private DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }
}
