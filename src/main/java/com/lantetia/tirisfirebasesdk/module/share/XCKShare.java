/*
 * Wraps the Facebook SDK to share one local image through a share dialog and to send game requests
 * (friend invites), as a single shared instance. Both flows register their dialogs on one
 * CallbackManager. The host Activity must pass its results to onActivityResult, or no outcome
 * reaches the listeners. Outcomes go to whichever listener the setters last stored, so set it
 * before the dialog returns. isPackageExisted is a separate helper that queries the package
 * manager.
 */
package com.lantetia.tirisfirebasesdk.module.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 分享功能，目前只有facebook功能
 */
public class XCKShare {

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    static XCKShare xckShare = null;
    /**
     * Shared by the share and invite dialogs; dialog results are routed to their FacebookCallback
     * only when onActivityResult forwards them here.
     */
    CallbackManager callbackManager ;
    ShareDialog shareDialog;
    /**
     * May be null; share outcomes are then only logged.
     */
    onXCKFacebookCallBack xckFacebookCallBack ;
    onXCKFacebookInviteCallBack xckFacebookInviteCallBack;

    GameRequestDialog requestDialog;

    public interface onXCKFacebookCallBack {
        void onSuccess();
        void onCancel();
        void onError(String message);
    }
    public interface onXCKFacebookInviteCallBack {
        void onSuccess(List<String> facebook_id);
        void onCancel();
        void onError(String message);
    }

    /**
     * Double-checked creation: the synchronized block keeps two threads on the first call from
     * both constructing an instance.
     */
    public static XCKShare getInstance(){
        if(xckShare == null){
            synchronized (XCKShare.class){
                if(xckShare == null){
                    xckShare = new XCKShare();
                }
            }
        }
        return xckShare;
    }

    private XCKShare(){
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * 检测是否安装了应用
     * @param context
     * @param targetPackage 应用包名
     * @return
     */
    public boolean isPackageExisted(Context context, String targetPackage){
        PackageManager pm = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that is the only way this method returns false.
        try {
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


    /**
     * facebook Share分享图片
     * @param context
     * @param path 图片路径
     */
    public void shareFaceBookPhoto(Activity context, String path){

        // Android 6.0以上权限申请
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED ) {
            // The request is asynchronous (request code 1) and the method does not wait for the
            // user's answer; the share continues at once.
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }

        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }

        // When photo content cannot be shown, only a toast appears and the share listener is not
        // called.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog = new ShareDialog(context);
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            GCLogger.debug("getAbsolutePath 内部="+sdcardPath);

            // Relative paths are resolved against external storage: with a root of /sdcard,
            // "Pictures/a.png" becomes "/sdcard/Pictures/a.png" and "/a.png" becomes
            // "/sdcard/a.png"; paths already under the root are kept.
            if(!path.startsWith(sdcardPath)){
                if(path.startsWith(File.separator)) {
                    path = sdcardPath + path;
                }else{
                    path = sdcardPath + File.separator+ path;
                }
            }
            File picture = new File(path);
            GCLogger.debug("path is  ="+picture.getPath());
            // A missing file ends the call silently; no listener callback is made.
            if(!picture.exists()){
                GCLogger.debug("path is null ="+picture.getPath());
                return;
            }
            Uri filepath = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                filepath = Uri.fromFile(picture);
            }
            else{
                GCLogger.debug("context.getPackageName() ="+context.getPackageName());
                filepath = FileProvider.getUriForFile(context,context.getPackageName()+".provider",picture);
            }
            Bitmap bitmap = null ;
            // The whole image is decoded into memory; try-with-resources closes the stream, and a
            // read failure is reported through onError before returning.
            try (InputStream in = context.getContentResolver().openInputStream(filepath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                if(xckFacebookCallBack != null){
                    xckFacebookCallBack.onError(e.getMessage());
                }
                return;
            }
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

            // A new dialog is built on each call, so the callback is registered again each time on
            // the shared manager.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    GCLogger.debug("onSuccess " + new Gson().toJson(result));
                    if(xckFacebookCallBack == null){
                        return ;
                    }
                    xckFacebookCallBack.onSuccess();
                }
                @Override
                public void onCancel() {
                    GCLogger.debug("onCancel");
                    if(xckFacebookCallBack == null){
                        return ;
                    }
                    xckFacebookCallBack.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    GCLogger.debug("FacebookException"+error.getMessage());
                    if(xckFacebookCallBack == null){
                        return ;
                    }
                    xckFacebookCallBack.onError(error.getMessage());

                }
            });
            // The outcome arrives later, through onActivityResult, not from this call.
            shareDialog.show(content);
        }else{
            ToastUtil.toast(context.getString(R.string.facebook_share_error));
        }
    }

    /**
     * facebook邀请好友
     * @param activity
     */
    public void xckInvite(Activity activity){
        requestDialog = new GameRequestDialog(activity);

        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }

        FacebookCallback<GameRequestDialog.Result> callback = new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                // The recipient list goes to the listener as is, possibly null; the loop below
                // only logs it.
                List<String> list = result.getRequestRecipients();
                if(xckFacebookInviteCallBack != null){
                    xckFacebookInviteCallBack.onSuccess(list);
                }
                if(list != null){
                    for(int i = 0 ;i <list.size();i++){
                        GCLogger.debug("Invite fb id:"+list.get(i));
                    }
                }
            }

            public void onCancel() {
                if(xckFacebookInviteCallBack != null){
                    xckFacebookInviteCallBack.onCancel();
                }
            }

            public void onError(FacebookException error) {
                if(xckFacebookInviteCallBack != null){
                    xckFacebookInviteCallBack.onError(error.getMessage());
                }
            }
        };
        // The request always uses this fixed message and title.
        GameRequestContent content = new GameRequestContent.Builder().setMessage("Welcome to download the game")
                .setTitle("Friend").build();

        // When the content cannot be shown, the invite listener receives onError with a fixed
        // message instead of a dialog.
        if(requestDialog.canShow(content)) {
            requestDialog.registerCallback(callbackManager, callback);
            requestDialog.show(content);
        }else{
            if(xckFacebookInviteCallBack != null){
                xckFacebookInviteCallBack.onError("facebook game request can not show the content!");
            }
        }
    }

    /**
     * Call this from the host Activity's onActivityResult with its arguments unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(callbackManager == null){
            return ;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces any earlier listener; the one stored here serves every later share result.
     */
    public void setXckFacebookCallBack(onXCKFacebookCallBack xckFacebookCallBack) {
        this.xckFacebookCallBack = xckFacebookCallBack;
    }

    public void setXckFacebookInviteCallBack(onXCKFacebookInviteCallBack xckFacebookInviteCallBack) {
        this.xckFacebookInviteCallBack = xckFacebookInviteCallBack;
    }
}
