/*
 * Wraps one app-private SharedPreferences file named config behind static get and put helpers used
 * for login state and debug flags. getInstance opens the file on the first call and caches it, so
 * every later call works on that same object whatever Context it gets. Overloads without a
 * Context, and a null Context, fall back to the context held by XCKConfigure.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

public class SharedPreferencesUtil {

    public static final String PRE_ACCOUNT = "account";
    public static final String PRE_USERID = "userid";
    public static final String PRE_TOKENID = "tokenid";
    public static final String PRE_USERNAME = "username";
    public static final String PRE_USEREMAIL = "useremail";
    public static final String PRE_PHONE = "phone";

    public static final String PAY_ORDER = "pay_order";
    public static final String PAY_ORDER2 = "pay_order2";

    public static final String PAY_TYPE = "pay_type";
    public static final String LV_LIMIT = "lv_limit";
    public static final String GAME_ID = "game_id";
    public static final String LV_LIMIT_OLd = "lv_limit_old";
    /**
     * ISDEBUG, ISDEBUGLOG and ISDEBUGURL are the three flags toggled by SelectLoginUtil's debug
     * panel.
     */
    public static final String ISDEBUG = "is_debug";
    public static final String ISLOG = "is_log";
    public static final String ISDEBUGLOG = "is_debug_log";
    public static final String ISDEBUGURL = "is_debug_url";
    public static final String IDTOKEN = "id_TOKEN";
    public static final String PAYVIEW_TYPE = "payview";
    public static final String RETURE_URL_TYPE = "return_url";
    public static final String RETURE_COUNTRY = "request_country";
    /**
     * Cached on first use and never replaced; access is guarded by the synchronized getInstance.
     */
    private static SharedPreferences mSharedPreferences = null;
    private static String FILE_NAME = "config";

    public static synchronized SharedPreferences getInstance(Context context) {
        // A null Context is swapped for XCKConfigure's before the cache check, so it only matters
        // on the very first call.
        if(context == null){
            context = XCKConfigure.getIntance().getContext();
        }
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }


    public static void putBoolean(String key, boolean value,Context context) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        getInstance(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue,Context context) {
        // Returns defValue when the key is absent; SharedPreferences throws ClassCastException if
        // the key holds another type.
        return getInstance(context).getBoolean(key, defValue);
    }

    public static void putString(String key, String value,Context context) {
        getInstance(context).edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        getInstance(XCKConfigure.getIntance().getContext()).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue,Context context) {
        return getInstance(context).getString(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getInstance(XCKConfigure.getIntance().getContext()).getString(key, defValue);
    }

    public static void putInt(String key, int value,Context context) {
        getInstance(context).edit().putInt(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getInstance(XCKConfigure.getIntance().getContext()).edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue,Context context) {
        return getInstance(context).getInt(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getInstance(XCKConfigure.getIntance().getContext()).getInt(key, defValue);
    }

    public static void remove(String key,Context context) {
        getInstance(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        // Removes every key in the config file, including the login type and debug flags, not only
        // the constants declared here.
        getInstance(context).edit().clear().apply();
    }
}
