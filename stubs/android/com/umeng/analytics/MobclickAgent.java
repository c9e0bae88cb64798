/* Stand-in for Umeng analytics (com.umeng): see README, "Stand-ins". */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Records each call in the log under the tag "MobclickAgent". */
public class MobclickAgent {
    public enum PageMode {
        AUTO
    }

    protected static void record(String event) {
        Log.i("MobclickAgent", event);
    }

    public static void setPageCollectionMode(PageMode mode) {
        record("pageCollectionMode " + mode);
    }

    public static void onResume(Context context) {
        record("resume");
    }

    public static void onPause(Context context) {
        record("pause");
    }

    public static void onPageStart(String page) {
        record("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd " + page);
    }
}
