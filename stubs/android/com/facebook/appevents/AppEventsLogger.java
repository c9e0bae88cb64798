/* Stand-in for the Facebook SDK (com.facebook): see README, "Stand-ins". */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/** Records each app event in the log under the tag "AppEventsLogger". */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "purchase " + amount + " " + currency.getCurrencyCode());
    }

    public void logEvent(String name, Bundle parameters) {
        Log.i(TAG, name + " " + parameters);
    }
}
