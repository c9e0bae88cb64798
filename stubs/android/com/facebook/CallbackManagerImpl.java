/* Stand-in for the Facebook SDK (com.facebook): see README, "Stand-ins". */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * One callback per request code. A Facebook screen answers RESULT_CANCELED (cancelled), an
 * Intent with the extra {@link #EXTRA_ERROR} (error), or its result in other extras (success).
 */
public class CallbackManagerImpl implements CallbackManager {
    public static final String EXTRA_ERROR = "error";

    /** Builds the success result from a screen's answer; throws FacebookException if it can't. */
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
        registrations.put(requestCode, new Registration<>(callback, reader));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static final class Registration<RESULT> {
        final FacebookCallback<RESULT> callback;
        final ResultReader<RESULT> reader;

        Registration(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
                return;
            }
            if (data == null || data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data == null ? "no result" : data.getStringExtra(EXTRA_ERROR)));
                return;
            }
            RESULT result;
            try {
                result = reader.read(data);
            } catch (FacebookException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(result);
        }
    }
}
