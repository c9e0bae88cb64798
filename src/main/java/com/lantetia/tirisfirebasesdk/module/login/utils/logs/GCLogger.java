package com.lantetia.tirisfirebasesdk.module.login.utils.logs;

import android.util.Log;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.view.PopupWindowUtils;

/**
 * The SDK's log: written to logcat while the log flag is on, and always handed to the debug
 * log popup, which keeps lines only while it is open.
 */
public class GCLogger {
    private static final String TAG = "GCLogger";

    public static void debug(String message) {
        // A null message becomes the text "null", so Log.d never gets null.
        message = String.valueOf(message);
        // isIsLog is true before init, so early messages still reach logcat.
        if (XCKConfigure.getIntance().isIsLog()) {
            Log.d(TAG, message);
        }
        PopupWindowUtils.getIntance().setLog(message);
    }

    public static void debug(Throwable throwable) {
        debug(Log.getStackTraceString(throwable));
    }
}
