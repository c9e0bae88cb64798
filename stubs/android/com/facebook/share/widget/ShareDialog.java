/* Stand-in for the Facebook SDK (com.facebook): see README, "Stand-ins". */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Starts the Facebook share screen for a result, telling it how many photos carry an image; a
 * successful answer may name the new post in the extra {@link #EXTRA_POST_ID}.
 */
public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_PHOTO_COUNT = "photo_count";
    public static final String EXTRA_POST_ID = "post_id";
    public static final int REQUEST_CODE = 6402;

    private static boolean appMissing;

    /** Test control: the next check runs on a device without the Facebook app. */
    public static synchronized void appMissingAtNextCheck() {
        appMissing = true;
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Photos can only be shared through the Facebook app. */
    public static synchronized boolean canShow(Class<? extends ShareContent> contentType) {
        boolean missing = appMissing;
        appMissing = false;
        return !missing || !SharePhotoContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, callback,
                data -> new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof SharePhotoContent) {
            int photos = 0;
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos += photo.getBitmap() == null ? 0 : 1;
            }
            intent.putExtra(EXTRA_PHOTO_COUNT, photos);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
