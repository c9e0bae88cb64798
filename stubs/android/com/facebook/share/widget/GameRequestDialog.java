/* Stand-in for the Facebook SDK (com.facebook): see README, "Stand-ins". */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * Starts the Facebook game request screen for a result; a successful answer carries the chosen
 * friends' ids in {@link #EXTRA_RECIPIENTS}.
 */
public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_RECIPIENTS = "to";
    public static final int REQUEST_CODE = 6403;

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** A game request needs a message. */
    public boolean canShow(GameRequestContent content) {
        return !TextUtils.isEmpty(content.getMessage());
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, callback,
                data -> new Result(data.getStringArrayListExtra(EXTRA_RECIPIENTS)));
    }

    public void show(GameRequestContent content) {
        activity.startActivityForResult(new Intent(ACTION_GAME_REQUEST)
                .putExtra(EXTRA_MESSAGE, content.getMessage())
                .putExtra(EXTRA_TITLE, content.getTitle()), REQUEST_CODE);
    }

    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
