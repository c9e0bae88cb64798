/*
 * Opens Facebook's login screen, then waits for its result through the callback manager that
 * FireBaseUtil shares. Each onCreate registers a callback on that manager, and onActivityResult
 * forwards results to it; without the forwarding the callback never fires. A successful login
 * passes the access token on, and this class does not finish itself on success. A cancel or an
 * error reports the failure through FireBaseUtil and closes the activity.
 */
package com.lantetia.tirisfirebasesdk.module.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lantetia.tirisfirebasesdk.module.login.utils.FireBaseUtil;

import java.util.Arrays;

/**
 * Opens Facebook's login and hands its access token to FireBaseUtil, which signs in, or links
 * when the current user is a guest (extra "type" 9003).
 */
public class FacebookLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering on every create, recreation included, ties the callback to this instance, so
        // FacebookLoginActivity.this is the live activity.
        LoginManager.getInstance().registerCallback(FireBaseUtil.getInstance().getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        FireBaseUtil.getInstance().handleFacebookAccessToken(FacebookLoginActivity.this,
                                loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        // A cancel takes the same path as an error, so the caller sees one failure
                        // report and the activity finishes.
                        onError(new FacebookException("facebook login cancelled"));
                    }

                    @Override
                    public void onError(FacebookException error) {
                        FireBaseUtil.getInstance().callError(FacebookLoginActivity.this, error);
                        finish();
                    }
                });
        // After recreation the login is already running, and starting it again would open a second
        // login screen.
        if (savedInstanceState == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FireBaseUtil.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}
