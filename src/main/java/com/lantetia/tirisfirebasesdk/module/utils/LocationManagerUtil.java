/*
 * Finds the player's country, language and local time for the SDK's requests. The country comes
 * from the SIM when one reports a country and from the default locale otherwise. The language
 * comes from the default locale, and each call formats the current time anew.
 */
package com.lantetia.tirisfirebasesdk.module.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the player is: the SIM's country, else the locale's, the language and the local time.
 */
public class LocationManagerUtil {
    static LocationManagerUtil locationManagerUtil;

    public static LocationManagerUtil getIntance() {
        if (locationManagerUtil == null) {
            synchronized (LocationManagerUtil.class) {
                if (locationManagerUtil == null) {
                    locationManagerUtil = new LocationManagerUtil();
                }
            }
        }
        return locationManagerUtil;
    }

    private LocationManagerUtil() {
    }

    public String getCountryZipCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service or SIM gives null or "", and TextUtils.isEmpty catches both.
        String country = manager == null ? null : manager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            // If the default locale has no country, the result is an empty string.
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the letters plain ASCII whatever the device language, so "us" becomes
        // "US".
        return country.toUpperCase(Locale.US);
    }

    /**
     * The context is not used; the result is the default locale's language code, e.g. "en".
     */
    public String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The local time with its zone offset, e.g. 2020-01-31T18:05:09+0800.
     */
    public String getZonedDateTime() {
        // A new formatter is made on each call, so threads never share one. The Z pattern writes
        // the offset with no colon.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
    }
}
