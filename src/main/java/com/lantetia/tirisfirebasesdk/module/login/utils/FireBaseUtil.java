/*
 * Wraps Firebase Authentication for Google, Facebook and anonymous sign-in, then trades the
 * Firebase ID token for a game-server session. The Google entry point (googleSignInAccount, which
 * calls firebaseAuthWithGoogle) and the Facebook one (handleFacebookAccessToken) either link the
 * credential to a current anonymous user or sign in with it. Every successful path, including
 * defaultLogin and signInAnonymously, ends in sdkLogin, which calls LoginPresenter and stores the
 * session, uid and user ID in CommonParameter and shared preferences. Results reach the listener
 * held by SelectLoginUtil through callLogin, callError and callOut, which also hide its progress
 * dialog. The single instance creates its Google sign-in client and Facebook CallbackManager the
 * first time they are asked for.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.adjust.DataPresenter;
import com.lantetia.tirisfirebasesdk.module.analytics.XckAnalytics;
import com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.bean.UserBean;
import com.lantetia.tirisfirebasesdk.module.login.presenter.LoginPresenter;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FireBaseUtil {

    /**
     * Created by initGoogle on the first getGoogleSignInClient call and reused after that. It
     * stays null if the configured ID-token value is empty or if creating the client throws, so
     * getGoogleSignInClient can return null.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Public as well as lazily set, so code that reads the field directly sees null until
     * getInstance has run once.
     */
    public static FireBaseUtil fireBaseUtil;

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance. The lock is
     * taken on FirebaseUser.class.
     */
    public static FireBaseUtil getInstance() {
        if (fireBaseUtil == null) {
            synchronized (FirebaseUser.class) {
                if (fireBaseUtil == null) {
                    fireBaseUtil = new FireBaseUtil();
                }
            }
        }
        return fireBaseUtil;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private FireBaseUtil() {

    }

    @Deprecated
    public void initGoogle(Context activity) {
        DataPresenter dataPresenter = new DataPresenter();
        // getSource supplies the base map for the "clientError" report; the finally block adds
        // "message" to it before getData sends it.
        Map<String, Object> map = dataPresenter.getSource("clientError");
        List<String> errorMessages = new ArrayList<>();
        // An empty token setting returns at once and leaves mGoogleSignInClient null.
        if (TextUtils.isEmpty(XCKConfigure.getIntance().getFireBaseRequestIdToken())) {
            errorMessages.add("request data game id token is null");
            return;
        }
        // requestIdToken makes the signed-in account carry an ID token for the configured client,
        // which firebaseAuthWithGoogle turns into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(XCKConfigure.getIntance().getFireBaseRequestIdToken())
                //get  token
                .requestProfile()
                .requestEmail()
                .build();
        if (gso == null) {
            errorMessages.add("request data game GoogleSignInOptions is null");
            return;
        }
        try {
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        } catch (Exception e) {
            errorMessages.add(e.getMessage());
        } finally {
            // Reports only when a message was collected. The list is serialised by Gson into a
            // JSON array, for example ["some error"], and stored under "message".
            if (errorMessages.size() > 0 && dataPresenter != null) {
                map.put("message", new Gson().toJson(errorMessages));
                dataPresenter.getData("clientError", map);
            }
        }

    }

    @Deprecated
    public GoogleSignInClient getGoogleSignInClient(Context context) {
        // Lazy creation: the first caller builds the client from its Context, and later callers
        // reuse it whatever context they pass.
        if (mGoogleSignInClient == null) {
            getInstance().initGoogle(context);
        }
        return mGoogleSignInClient;
    }

    public FirebaseAuth getFirebaseAuth() {

        // Looked up on each call, so every method here reads and changes the same default-app auth
        // state.
        return FirebaseAuth.getInstance();
    }

    public FirebaseUser getCurrentUser() {

        // Null when nobody is signed in, which is why callers test it before calling isAnonymous.
        return getFirebaseAuth().getCurrentUser();
    }

    /**
     * Takes the result Intent from the Google sign-in screen. getResult(ApiException.class)
     * rethrows a failed sign-in as ApiException, which sends control to the catch branch.
     */
    public void googleSignInAccount(Activity activity, Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);
            GCLogger.debug("account = " + account.getEmail());
            firebaseAuthWithGoogle(activity, account.getIdToken(), account.getEmail());
        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately
            XCKConfigure.getIntance().sendMessage("clientLoginGP", 3, task.getException().getMessage());
            GCLogger.debug(task.getException());
            // The listener gets error() and a "Login Failed" toast, and then the hosting activity
            // is closed.
            callError(activity, e);
            activity.finish();
        }
    }

    public void firebaseAuthWithGoogle(Activity activity, String token, String email) {
        GCLogger.debug("google token received");
        // The null second argument means no access token is given, so the credential rests on the
        // Google ID token alone.
        AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
        // With an anonymous guest signed in, the Google credential is linked to that user, so the
        // guest uid is kept instead of a separate account being signed in.
        if (getCurrentUser() != null && getCurrentUser().isAnonymous()) {
            GCLogger.debug("isBind = ");
            GCLogger.debug("isBind = google");
            linkWithCredential(activity, SelectLoginUtil.BindType.GOOGLE, credential);
        } else {
            XCKAppsFlyerConfigUtil.getInstance().trackEvent("sdkFribaseLoginStart");
            XckAnalytics.getInstance().trackEvent("sdkFribaseLoginStart");
            XCKConfigure.getIntance().sendMessage(
                    "clientLoginFribase",
                    1,
                    "");
            // Asynchronous: the method returns at once, and the listener below runs when Firebase
            // answers.
            getFirebaseAuth().signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                XCKConfigure.getIntance().sendMessage(
                                        "clientLoginFribase",
                                        2,
                                        "");
                                // Sign in success, update UI with the signed-in user's information
                                FirebaseUser user = task.getResult().getUser();
                                GCLogger.debug("user == " + new Gson().toJson(user));
                                // getIdToken(false) may give the cached token, and its result is
                                // read straight from the task.
                                String idToken = task.getResult().getUser().getIdToken(false).getResult().getToken();
                                String photoUrl = "";
                                try {
                                    photoUrl = "http://" + user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                                } catch (Exception e) {

                                }
                                // Writes the Google account's email onto the Firebase user; the
                                // returned task is not awaited before sdkLogin starts.
                                FireBaseUtil.this.getCurrentUser().updateEmail(email);
                                sdkLogin(activity, idToken, user.getUid(),
                                        user.getDisplayName(),
                                        email, photoUrl, LoginType.GOOGLE.name());
                                // Reports the profile sign-in with the "google" tag and the
                                // Firebase uid.
                                UGameUtil.getInstance().onProfileSignIn("google", user.getUid());
                            } else {
                                // If sign in fails, display a message to the user.
                                XCKConfigure.getIntance().sendMessage(
                                        "clientLoginFribase",
                                        3,
                                        "" + task.getException().getMessage());
                                GCLogger.debug("debug" + task.getException().getMessage());
                                callError(activity, task.getException());
                                activity.finish();
                            }
                        }
                    });
        }

    }

    /**
     * One CallbackManager for Facebook login callbacks, created lazily by getCallbackManager.
     */
    private CallbackManager mCallbackManager;

    public void initFaceBook() {
        mCallbackManager = CallbackManager.Factory.create();
    }

    public CallbackManager getCallbackManager() {
        if (mCallbackManager == null) {
            initFaceBook();
        }
        return mCallbackManager;
    }

    /**
     * Takes a Facebook access token and makes the same link-or-sign-in choice as
     * firebaseAuthWithGoogle.
     */
    public void handleFacebookAccessToken(Activity context, String token) {
        GCLogger.debug("facebook token received");
        AuthCredential credential = FacebookAuthProvider.getCredential(token);
        if (getCurrentUser() != null && getCurrentUser().isAnonymous()) {
            linkWithCredential(context, SelectLoginUtil.BindType.FACEBOOK, credential);
        } else {
            XCKConfigure.getIntance().sendMessage(
                    "clientLoginFribase",
                    1,
                    "");

            XCKAppsFlyerConfigUtil.getInstance().trackEvent("sdkFribaseLoginStart");
            XckAnalytics.getInstance().trackEvent("sdkFribaseLoginStart");

            getFirebaseAuth().signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                XCKConfigure.getIntance().sendMessage(
                                        "clientLoginFribase",
                                        2,
                                        "");
                                // Sign in success, update UI with the signed-in user's information
                                FirebaseUser user = task.getResult().getUser();
                                String idToken = task.getResult().getUser().getIdToken(false).getResult().getToken();
                                String photoUrl = "";
                                try {
                                    photoUrl = "http://" + user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                                } catch (Exception e) {

                                }
                                GCLogger.debug("user getPhotoUrl = " + photoUrl);
                                // Unlike the Google path, the email here comes from the Firebase
                                // user rather than from a parameter.
                                sdkLogin(context, idToken, user.getUid(),
                                        user.getDisplayName(),
                                        user.getEmail(), photoUrl, LoginType.FACEBOOK.name());
                                UGameUtil.getInstance().onProfileSignIn("faceBook", user.getUid());
                                // Ends the Facebook SDK session once the server login request is
                                // on its way; the Firebase user stays signed in.
                                LoginManager.getInstance().logOut();
                            } else {
                                // If sign in fails, display a message to the user.
                                XCKConfigure.getIntance().sendMessage(
                                        "clientLoginFribase",
                                        3,
                                        "" + task.getException().getMessage());
                                GCLogger.debug("debug" + task.getException().getMessage());
                                callError(context, task.getException());
                                context.finish();
                            }
                        }
                    });
        }

    }

    /**
     * Returns false at once, doing nothing else, when there is no Firebase user. Otherwise it
     * shows the progress dialog, returns true straight away and finishes the login asynchronously.
     */
    public boolean defaultLogin(Context context, String loginType) {
        if (getCurrentUser() == null) {
            return false;
        }
        SelectLoginUtil.getInstance().showProgressDialog(context);
        FirebaseUser user = getCurrentUser();
        // true forces a token refresh from the server, so a session that can no longer be
        // refreshed fails here and goes to callError.
        user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String photoUrl = "";
                            try {
                                photoUrl = "http://" + user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                            } catch (Exception e) {

                            }

                            GCLogger.debug("user getPhotoUrl = " + photoUrl);
                            String idToken = task.getResult().getToken();
                            // A null activity means callLogin shows no toast and no activity is
                            // finished. loginType is passed through unchanged rather than taken
                            // from LoginType.
                            sdkLogin(null, idToken, user.getUid(),
                                    user.getDisplayName(),
                                    user.getEmail(), photoUrl, loginType);
                        } else {
                            GCLogger.debug(task.getException());
                            // Null context: the listener is told of the error, but no toast is
                            // shown.
                            callError(null, task.getException());
                        }
                    }
                });
        return true;
    }

    public void signInAnonymously(Context context) {
        // Creates a Firebase guest user, which later Google or Facebook logins link to through
        // linkWithCredential.
        getFirebaseAuth().signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = task.getResult().getUser();
                            String idToken = task.getResult().getUser().getIdToken(false).getResult().getToken();
                            String photoUrl = "";
                            try {
                                photoUrl = "http://" + user.getPhotoUrl().getHost() + user.getPhotoUrl().getPath();
                            } catch (Exception e) {

                            }
                            GCLogger.debug("user getPhotoUrl = " + photoUrl);
                            sdkLogin(null, idToken, user.getUid(),
                                    user.getDisplayName(),
                                    user.getEmail(), photoUrl, LoginType.GUEST.name());
                            // The guest path uses the one-argument onProfileSignIn, with no
                            // provider tag.
                            UGameUtil.getInstance().onProfileSignIn(user.getUid());
                        } else {
                            GCLogger.debug(task.getException());
                            callError(context, task.getException());
                        }
                    }
                });
    }


    /**
     * Needs a current user, which both callers check for along with isAnonymous before calling. On
     * success sdkLogin gets an empty photo URL and the bind type's name as the login type.
     */
    public void linkWithCredential(Activity context, SelectLoginUtil.BindType bindType, AuthCredential credential) {
        getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Logs the task's exception, which is null on success.
                        GCLogger.debug("绑定：" + task.getException());
                        if (task.isSuccessful()) {
                            // Linked to the anonymous account: the guest uid logs in under the
                            // provider's type, and Facebook's own session goes as after its login
                            FirebaseUser user = task.getResult().getUser();
                            sdkLogin(context, user.getIdToken(false).getResult().getToken(), user.getUid(),
                                    user.getDisplayName(), user.getEmail(), "", bindType.name());
                            if (bindType == SelectLoginUtil.BindType.FACEBOOK) {
                                LoginManager.getInstance().logOut();
                            }
                        } else {
                            // Linking fails, for example, when the credential already belongs to
                            // another Firebase user; this branch only logs it and closes the
                            // activity.
                            GCLogger.debug(task.getException().getMessage());
                            context.finish();
                        }

                    }
                });
    }

    /**
     * Activity overload: Firebase signs out at once, and the Google client's sign-out finishes
     * later. Its callback sends the "clientOutGP" event, runs callOut and then closes the
     * activity.
     */
    public void signGoogleOut(Activity activity, boolean isClear) {
        getFirebaseAuth().signOut();
        getGoogleSignInClient(activity).signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(@NonNull Task<Void> task) {
                        XCKConfigure.getIntance().sendMessage(
                                "clientOutGP",
                                2,
                                "");
                        callOut(activity, isClear);
                        activity.finish();
                    }
                });
    }

    /**
     * Both sign-outs are synchronous here, so callOut runs straight away.
     */
    public void signFaceBookOut(Context context, boolean isClear) {
        getFirebaseAuth().signOut();
        LoginManager.getInstance().logOut();
        callOut(context, isClear);
    }

    /**
     * Context overload, chosen when the argument's static type is Context, as in clearAllLogin. It
     * runs callOut after the Google sign-out task completes, with no event and no activity to
     * finish.
     */
    public void signGoogleOut(Context context, boolean isClear) {
        getFirebaseAuth().signOut();
        getGoogleSignInClient(context).signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(@NonNull Task<Void> task) {
                        callOut(context, isClear);
                    }
                });
    }

    public void signInAnonymouslyOut(Context context, boolean isClear) {
        getFirebaseAuth().signOut();
        callOut(context, isClear);
    }

    /**
     * Runs only when a listener is registered; without one, nothing is cleared and no event is
     * sent. success(null, null) tells the listener about the logout, and the "LoginType",
     * "session" and "userID" preferences are set to "".
     */
    private void callOut(Context context, boolean isClear) {
        SelectLoginUtil.onLoginCallListener listener = SelectLoginUtil.getInstance().getOnLoginCall();
        if (listener != null) {
            listener.success(null, null);
            SharedPreferencesUtil.putString("LoginType", "", context);
            SharedPreferencesUtil.putString("session", "", context);
            SharedPreferencesUtil.putString("userID", "", context);
            UGameUtil.getInstance().onProfileSignOff();
            // clearAllLogin passes true for each of its sign-outs, so no "Exit Successfully" toast
            // appears there.
            if (!isClear) {
                Toast.makeText(context, "Exit Successfully", Toast.LENGTH_SHORT).show();
            }
            GCLogger.debug("exit successfully");
            SelectLoginUtil.getInstance().hideProgressDialog();
            XCKConfigure.getIntance().sendMessage(
                    "clientLogoutLogic",
                    1,
                    "");
        }
    }

    /**
     * Does nothing without a registered listener. exception must not be null, because its message
     * is always read for the event, and a null context only skips the toast.
     */
    public void callError(Context context, Exception exception) {
        SelectLoginUtil.onLoginCallListener listener = SelectLoginUtil.getInstance().getOnLoginCall();
        if (listener != null) {
            listener.error();
            if (context != null) {
                Toast.makeText(context, "Login Failed", Toast.LENGTH_SHORT).show();
            }
            XCKConfigure.getIntance().sendMessage(
                    "clientLoginLogicSDK",
                    3,
                    "" + exception.getMessage());
            SelectLoginUtil.getInstance().hideProgressDialog();
        }
    }

    /**
     * Runs the Google, Facebook and anonymous sign-outs with isClear true. callOut runs once per
     * sign-out, and the Google one only after its task completes, so the listener can get
     * success(null, null) more than once.
     */
    private void clearAllLogin(Context context) {
        signGoogleOut(context, true);
        signFaceBookOut(context, true);
        signInAnonymouslyOut(context, true);
    }

    /**
     * The listener gets the server's session along with the Firebase uid. A null context skips the
     * toast, but the dialog is still hidden.
     */
    private void callLogin(Context context, String uid,String session) {
        SelectLoginUtil.onLoginCallListener listener = SelectLoginUtil.getInstance().getOnLoginCall();
        if (listener != null) {
            listener.success(uid,session);
            XCKConfigure.getIntance().sendMessage(
                    "clientLoginLogicSDK",
                    2,
                    "");
            if (context != null) {
                Toast.makeText(context, "Login Successful", Toast.LENGTH_SHORT).show();
            }
            SelectLoginUtil.getInstance().hideProgressDialog();
            GCLogger.debug("signInWithCredential:success");
        }
    }


    /**
     * name() of these values is what sdkLogin stores under the "LoginType" preference and gets as
     * loginType.
     */
    public enum LoginType {
        GOOGLE,
        FACEBOOK,
        GUEST
    }


    /**
     * The activity may be null, as when called from defaultLogin and signInAnonymously. It is used
     * as the Context for preferences, toasts and finish.
     */
    private void sdkLogin(Activity activity,
                          String token,
                          String uid, String displayName,
                          String email, String photoUrl, String loginType) {
        XCKConfigure.getIntance().sdkEvent("clientSDKLogin");
        XCKConfigure.getIntance().sendMessage(
                "clientLoginSDK",
                1,
                "");

        XCKAppsFlyerConfigUtil.getInstance().trackEvent("sdkLoginStart");
        XckAnalytics.getInstance().trackEvent("sdkLoginStart");
        // Stored before the server replies, so the login type is kept even when the server login
        // then fails.
        SharedPreferencesUtil.putString("LoginType", loginType, activity);
        LoginPresenter loginPresenter = new LoginPresenter();
        // appId, projectId and version come from XCKConfigure and go to the server with the token
        // and profile fields.
        String appId = XCKConfigure.getIntance().getAppId();
        String projectId = XCKConfigure.getIntance().getProjectId();
        String version = XCKConfigure.getIntance().getVersion();

        // The response handler is registered on the presenter before login is called.
        loginPresenter.setResponseCall(new ResponseCall<BaseBean<UserBean>>() {
            @Override
            public void call(BaseBean<UserBean> data) {
                //set value
                CommonParameter.getInstance().setSession(data.getData().session);
                CommonParameter.getInstance().setUserID(data.getData().user_data_id);
                CommonParameter.getInstance().setUid(uid);
                // preferences save value
                SharedPreferencesUtil.putString("session",
                        data.getData().session, activity);
                SharedPreferencesUtil.putString("uid",
                        uid, activity);
                SharedPreferencesUtil.putString("userID",
                        data.getData().user_data_id, activity);
                XCKConfigure.getIntance().sendMessage(
                        "clientLoginSDK",
                        2,
                        "");

                XCKAppsFlyerConfigUtil.getInstance().trackEvent("sdkLoginEnd");
                XckAnalytics.getInstance().trackEvent("sdkLoginEnd");
                // Runs after the values are stored, so the listener sees the saved session, and
                // before the activity is finished.
                callLogin(activity, uid,data.getData().session);
                if (activity != null) {
                    activity.finish();
                }
                // Uses the context held by XCKConfigure rather than activity, which may be null or
                // already finishing.
                PayUtil.getInstance().queryPurchasesInApp(XCKConfigure.getIntance().getContext());
            }

            @Override
            public void error(int code, String message) {
                XCKConfigure.getIntance().sendMessage(
                        "clientLoginSDK",
                        3,
                        message);
                // Wraps the server message in an Exception so that callError can send it as the
                // "clientLoginLogicSDK" failure text.
                callError(activity, new Exception(message));
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        // The advertising ID from XCKConfigure is added to the request next to the Firebase token,
        // uid and profile fields.
        loginPresenter.login(projectId,
                appId,
                token,
                uid,
                XCKConfigure.getIntance().getAdvertId(),
                displayName,
                email,
                photoUrl,
                version);
    }
}
