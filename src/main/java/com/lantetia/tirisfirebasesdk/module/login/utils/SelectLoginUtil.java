/*
 * Drives the SDK's sign-in UI from one lazily created shared instance. showSelectLoginTheWay or a
 * guest logout builds a choice dialog, and a tap on one of its buttons goes to selectLogin.
 * selectLogin then starts the Google or Facebook activity, signs in anonymously through
 * FireBaseUtil, or asks for confirmation before bindAccount links or drops an account. The login
 * type stored through SharedPreferencesUtil decides what logout does and is handed to
 * FireBaseUtil.defaultLogin before any dialog appears. Click counters and the last dialog live on
 * the shared instance, so they carry over between showings, and a hidden tap sequence opens a
 * panel that writes debug flags to the same preferences.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.analytics.XckAnalytics;
import com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.activity.FacebookLoginActivity;
import com.lantetia.tirisfirebasesdk.module.login.activity.GoogleSignInActivity;
import com.lantetia.tirisfirebasesdk.module.login.dialog.CommonBaseDialog;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.view.PopupWindowUtils;

public class SelectLoginUtil {

    /**
     * Built once in the private constructor and reused for every spinner shown by
     * showProgressDialog and hidden by hideProgressDialog.
     */
    private final LoadDialogUtil progressDialogUtil;

    /**
     * Callback held in mOnLoginCall: success carries a user id and token, and error carries
     * nothing. This class only stores it and hands it back through getOnLoginCall.
     */
    public interface onLoginCallListener {
        void success(String userId, String token);

        void error();
    }

    private onLoginCallListener mOnLoginCall;

    /**
     * Shared body of the public show methods and of guest logout. isGuest true means the current
     * user is a guest being offered account linking. isOpenGuest matters only when isGuest is
     * false, where it decides whether the guest button shows. The events and the PopupWindowUtils
     * window fire before the early return, so they happen even when no dialog is built.
     */
    private void showSelectLoginTheWayOrBind(Context context, boolean isGuest, boolean isOpenGuest) {
        XCKConfigure.getIntance().sendMessage("clientLoginLogicSDK", 1, "");
        XCKAppsFlyerConfigUtil.getInstance().trackEvent("sdkUILoginStart");
        XckAnalytics.getInstance().trackEvent("sdkUILoginStart");
        PopupWindowUtils.getIntance().show(context);
        String loginType = getLoginType(context);
        // Guests always get a dialog. Otherwise a true result from defaultLogin ends here without
        // building one, leaving commonBaseDialog as it was.
        if (!isGuest && FireBaseUtil.getInstance().defaultLogin(context, loginType)) {
            return;
        }
        // isGuest picks the layout: dialog_select_bind for a guest who is linking an account,
        // dialog_select_login otherwise. The click ids registered below are the same for both
        // layouts.
        commonBaseDialog = CommonBaseDialog.showDialog(context, isGuest ? R.layout.dialog_select_bind : R.layout.dialog_select_login)
                .setDialogLocation(Gravity.CENTER, 50, 0, 50,  0)
                .setOnTouchOutside(true)
                .setViewListener(new CommonBaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, int viewId) {
                        // Left and right taps only count; they neither dismiss the dialog nor
                        // start a login.
                        if(R.id.tv_left == viewId){
                            leftClickCount ++;
                        }else if(R.id.tv_right == viewId){
                            rightClickCount ++;
                        }else if(viewId == R.id.tv_title){
                            // hidden debug dialog: left once, right once, then title tapped more than five times
                            if(leftClickCount == 1 &&  rightClickCount == 1 && titleClickCount >= 5){
                                setDebugDialog(context);
                            }else {
                                titleClickCount ++;
                            }
                        }else {
                            // Every other registered id (cancel, facebook, google, guest, mobile)
                            // closes this dialog before selectLogin acts, so a confirmation or
                            // spinner is not stacked on top of it.
                            dialog.dismiss();
                            selectLogin(context, viewId, isGuest);
                        }
                    }
                }, R.id.tv_cancel,R.id.tv_facebook,  R.id.tv_title, R.id.tv_google, R.id.tv_guest, R.id.tv_mobile, R.id.tv_left, R.id.tv_right);
        // Guest button visibility is set only for the login layout; with isGuest the bind layout
        // keeps tv_guest as declared.
        if (!isGuest && isOpenGuest) {
            commonBaseDialog.setVisibility(R.id.tv_guest, View.VISIBLE);
        } else if (!isGuest) {
            commonBaseDialog.setVisibility(R.id.tv_guest, View.GONE);
        }
        commonBaseDialog.show();
        // For non-guest dialogs the left and right buttons stop responding after 5000 ms, so the
        // hidden sequence's left and right taps must come within five seconds of showing. The
        // title taps may come later. The Handler binds to the calling thread's Looper, so this
        // must run on a thread that has one.
        if (!isGuest) {
            final TextView tv_left = commonBaseDialog.getView(R.id.tv_left);
            final TextView tv_right = commonBaseDialog.getView(R.id.tv_right);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    tv_left.setEnabled(false);
                    tv_right.setEnabled(false);
                }
            }, 5000);
        }

    }


    int leftClickCount = 0;
    int rightClickCount = 0;
    int titleClickCount = 0;
    /**
     * Set only by showSelectLoginTheWayOrBind and never cleared here, so it may point at a
     * dismissed dialog.
     */
    private CommonBaseDialog commonBaseDialog = null;
    private CommonBaseDialog commonBaseDialogLog = null;

    /**
     * Returns null until the first login or bind dialog is built; after that, the most recent one,
     * showing or not.
     */
    public CommonBaseDialog getCommonBaseDialog() {
        return commonBaseDialog;
    }

    /**
     * Reached only through the hidden title-tap sequence. The local dialog shadows the field and
     * registers no click ids, so the three switches are its only controls.
     */
    private void setDebugDialog(final Context context) {
        CommonBaseDialog commonBaseDialog = CommonBaseDialog.showDialog(context, R.layout.dialog_debug)
                .setDialogLocation(Gravity.CENTER, 50, 0, 50,  0)
                .setOnTouchOutside(true)
                .setViewListener(new CommonBaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, int viewId) {
                    }
                });
        Switch sw_switch = commonBaseDialog.getView(R.id.sw_switch);
        Switch sw_log = commonBaseDialog.getView(R.id.sw_log);
        Switch sw_debug_url = commonBaseDialog.getView(R.id.sw_debug_url);
        boolean isDebug = SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.ISDEBUG, false,context);
        boolean isDebugLog = SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.ISDEBUGLOG, false,context);
        boolean isDebugUrl = SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.ISDEBUGURL, false, context);
        GCLogger.debug("isChecked" + isDebug);
        // Switches are set from the stored flags before any listener is attached, so restoring the
        // current state does not write it back.
        sw_debug_url.setChecked(isDebugUrl);
        sw_log.setChecked(isDebugLog);
        sw_switch.setChecked(isDebug);
        sw_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GCLogger.debug("isChecked" + isChecked);
                SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.ISDEBUG, isChecked,context);
            }
        });
        sw_debug_url.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GCLogger.debug("isChecked" + isChecked);
                SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.ISDEBUGURL, isChecked,context);
            }
        });
        sw_log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GCLogger.debug("isChecked" + isChecked);
                SharedPreferencesUtil.putBoolean(SharedPreferencesUtil.ISDEBUGLOG, isChecked,context);
                // Besides storing the flag, turning logging on opens the PopupWindowUtils window
                // at once and turning it off dismisses it.
                if(isChecked){
                    PopupWindowUtils.getIntance().show(context);
                }else {
                    PopupWindowUtils.getIntance().dismiss();
                }
            }
        });

        commonBaseDialog.show();
    }

    /**
     * 单例进行内部初始化工作
     */
    private SelectLoginUtil() {
        progressDialogUtil = new LoadDialogUtil();

    }

    /**
     * 单例获取入口
     */
    public static SelectLoginUtil getInstance() {
        // The null test repeats inside the lock so a thread that waited there does not build a
        // second instance.
        if (selectLoginDialogUtil == null) {
            synchronized (SelectLoginUtil.class) {
                if (selectLoginDialogUtil == null) {
                    selectLoginDialogUtil = new SelectLoginUtil();
                }
            }
        }
        return selectLoginDialogUtil;
    }

    /**
     * 退出登录
     *
     * @param context
     */
    public void logout(Context context) {
        // Does nothing when FireBaseUtil reports no signed-in user. Google and Facebook users are
        // signed out through FireBaseUtil, while a guest is not signed out here but shown the bind
        // dialog. Any other stored type, including an unset one, does nothing.
        FirebaseUser firebaseUser = FireBaseUtil.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            return;
        }
        String loginType = getLoginType(context);
        if (FireBaseUtil.LoginType.GOOGLE.name().equals(loginType)) {
            FireBaseUtil.getInstance().signGoogleOut(context, false);

        } else if (FireBaseUtil.LoginType.FACEBOOK.name().equals(loginType)) {
            FireBaseUtil.getInstance().signFaceBookOut(context, false);

        } else if (FireBaseUtil.LoginType.GUEST.name().equals(loginType)) {
            showSelectLoginTheWayOrBind(context, true, false);
        }
    }

    /**
     * 登录的类型
     *
     * @param context
     * @return
     */
    public String getLoginType(Context context) {
        // Reads the literal key LoginType. logout compares the result against LoginType enum
        // names, so it must be stored in exactly that form.
        return SharedPreferencesUtil.getString("LoginType", "",context);

    }

    /**
     * 游客模式 登录
     *
     * @param context
     */
    public void signInAnonymously(final Context context) {
        FireBaseUtil.getInstance().signInAnonymously(context);
    }

    /**
     * 让用户选择登录方式
     */
    public void showSelectLoginTheWay(Context context) {
        showSelectLoginTheWayOrBind(context, false, false);
    }

    /**
     * 让用户选择登录方式   一个是带游客登录的样式
     *
     * @param isOpenGuest
     */
    public void showSelectLoginTheWay(Context context, boolean isOpenGuest) {
        showSelectLoginTheWayOrBind(context, false, isOpenGuest);
    }

    /**
     * 游客登录
     *
     * @param context
     */
    public void guestLogin(Context context) {
        // Passes isGuest false so the tv_guest branch of selectLogin runs: an anonymous sign-in
        // plus the spinner, with no dialog.
        selectLogin(context, R.id.tv_guest, false);
    }

    /**
     * 第三方登录
     *
     * @param context
     * @param viewId
     */
    private void selectLogin(Context context, int viewId, boolean isGuest) {
        // Every call sends the event and clears CommonParameter first, even for an id that matches
        // no branch below.
        XCKConfigure.getIntance().sdkEvent("clientAccountLogin");
        CommonParameter.getInstance().clear();
        // The guest bind checks must come before the plain facebook and google checks, which would
        // otherwise catch the same ids.
        if (isGuest && viewId == R.id.tv_facebook) {
            showPopupDialog(context, BindType.FACEBOOK, context.getString(R.string.bind_facebook), context.getString(R.string.confirm_bind_facebook));
        } else if (isGuest && viewId == R.id.tv_google) {
            showPopupDialog(context, BindType.GOOGLE, context.getString(R.string.bind_google), context.getString(R.string.confirm_bind_google));

        } else if (viewId == R.id.tv_facebook) {
            Intent intent = new Intent(context, FacebookLoginActivity.class);
            // Plain sign-in passes 9001 under the extra type, while bindAccount starts the same
            // activities with 9003.
            intent.putExtra("type", 9001);
            context.startActivity(intent);
            // This class only shows the spinner here; it is hidden through hideProgressDialog.
            showProgressDialog(context);
        } else if (viewId == R.id.tv_google) {
            Intent intent = new Intent(context, GoogleSignInActivity.class);
            intent.putExtra("type", 9001);
            context.startActivity(intent);
            showProgressDialog(context);
        } else if (viewId == R.id.tv_guest) {
            signInAnonymously(context);
            showProgressDialog(context);
        } else if (viewId == R.id.tv_mobile) {
            // tv_mobile takes the same anonymous path as tv_guest.
            signInAnonymously(context);
            showProgressDialog(context);
        } else if (viewId == R.id.tv_cancel) {
            // tv_cancel asks to drop account binding whatever isGuest is; confirming runs
            // bindAccount with GUEST.
            showPopupDialog(context, BindType.GUEST, context.getString(R.string.unbind), context.getString(R.string.determine_the_no_binding_account));
        }
    }

    /**
     * Both buttons dismiss the popup, and only the confirm button passes bindType on to
     * bindAccount.
     */
    private void showPopupDialog(final Context context, final BindType bindType, String title, String message) {
        CommonBaseDialog.showDialog(context, R.layout.popup_dialog)
                .setText(R.id.common_dialog_title_tv, title)
                .setText(R.id.common_dialog_confirm_tv, context.getString(R.string.confirm))
                .setText(R.id.common_dialog_cancel_tv, context.getString(R.string.cancel))
                .setDialogLocation(Gravity.CENTER, 50, 0, 50,  0)
                .setText(R.id.common_dialog_message_tv, message)
                .setViewListener(new CommonBaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, int viewId) {
                        if (viewId == R.id.common_dialog_confirm_tv) {
                            bindAccount(context, bindType);
                        }
                        dialog.dismiss();
                    }
                }, R.id.common_dialog_confirm_tv, R.id.common_dialog_cancel_tv).show();
    }

    /**
     * MOBILE has no branch in bindAccount, so binding with it does nothing.
     */
    public enum BindType {
        GOOGLE,
        FACEBOOK,
        GUEST,
        MOBILE
    }

    /**
     * GUEST signs the anonymous user out through FireBaseUtil with false as the second argument,
     * as logout does for Google and Facebook.
     */
    private void bindAccount(Context context, BindType bindType) {
        Intent intent = new Intent();
        switch (bindType) {
            case GOOGLE:
                intent.setClass(context, GoogleSignInActivity.class);
                intent.putExtra("type", 9003);
                context.startActivity(intent);
                break;
            case FACEBOOK:
                intent.setClass(context, FacebookLoginActivity.class);
                intent.putExtra("type", 9003);
                context.startActivity(intent);
                break;
            case GUEST:
                FireBaseUtil.getInstance().signInAnonymouslyOut(context, false);
                break;
        }
    }

    /**
     * Set lazily by getInstance and package-private, so code in this package can also read it
     * directly.
     */
    static SelectLoginUtil selectLoginDialogUtil = null;

    /**
     * Replaces any earlier listener on the shared instance and returns this so calls can be
     * chained.
     */
    public SelectLoginUtil setOnLoginCall(onLoginCallListener mOnLoginCall) {
        this.mOnLoginCall = mOnLoginCall;
        return this;
    }

    public onLoginCallListener getOnLoginCall() {
        return mOnLoginCall;
    }

    public FirebaseUser getCurrentUser() {
        // Reads FirebaseAuth directly, while logout goes through FireBaseUtil.getCurrentUser.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public String getSession() {
        // Read from CommonParameter, which selectLogin clears at the start of each login choice.
        return CommonParameter.getInstance().getSession();
    }

    public String getUserId() {
        return CommonParameter.getInstance().getUserID();
    }

    /**
     * 显示登录钮的progressDialog
     *
     * @param context
     */
    public void showProgressDialog(Context context) {
        if (progressDialogUtil != null) {
            // Every caller shares the single LoadDialogUtil, whatever context it passes.
            progressDialogUtil.showProgressDialog(context);
        }
    }

    /**
     * 隐藏登录钮的progressDialog
     */
    public void hideProgressDialog() {
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }
}
