/*
 * Opens a Facebook share dialog that posts the app's launcher icon as a photo, through one lazily
 * created shared instance. SharePhoto builds the dialog, loads the icon from the classpath,
 * registers a callback that only logs the outcome and then shows the dialog. The host activity
 * must pass its onActivityResult to this object so the shared CallbackManager can route the
 * dialog's result to that callback.
 */
package com.lantetia.tirisfirebasesdk.module.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.io.IOException;
import java.io.InputStream;

public class FacebookShare {
    /**
     * Must be the same manager that registered the dialog callback, since onActivityResult
     * forwards results only through this instance.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();
    ShareDialog shareDialog;//fb分享控件

    static FacebookShare facebookShare = null;

    public static FacebookShare getInstance() {
        if (facebookShare == null) {
            synchronized (FacebookShare.class) {
                // Checked again inside the lock so threads that both passed the first check create
                // only one instance.
                if (facebookShare == null) {
                    facebookShare = new FacebookShare();
                }
            }
        }
        return facebookShare;
    }

    private FacebookShare() {
    }


    /**
     * 打开facebook分享弹窗，分享应用图标图片
     *
     * @param activity 上下文
     */
    public void SharePhoto(Activity activity) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        // When photo content cannot be shown, nothing is built, registered or shown, and no result
        // will come back.
        if (ShareDialog.canShow(SharePhotoContent.class)) {

            shareDialog = new ShareDialog(activity);

            //构建content参数，图片
            Bitmap image = null;
            // The stream is closed by try-with-resources, and an IOException is only printed, so
            // sharing goes ahead with whatever bitmap was decoded.
            try (InputStream icon = getClass().getResourceAsStream("/res/drawable/ic_launcher.png")) {
                image = BitmapFactory.decodeStream(icon);
            } catch (IOException e) {
                e.printStackTrace();
            }
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            //主要在onSuccess中处理回调成功，在onCancel中处理取消回调，在onError中处理失败信息
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    GCLogger.debug("onSuccess " + new Gson().toJson(result));
                }

                @Override
                public void onCancel() {
                    GCLogger.debug("onCancel");
                }

                @Override
                public void onError(FacebookException e) {
                    GCLogger.debug("FacebookException" + e.getMessage());
                }
            });

            //开始调用分享弹窗
            shareDialog.show(content);
        }

    }

    /**
     * Without this call from the activity, none of the success, cancel or error handlers run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager == null) {
            return;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
