package com.lantetia.tirisfirebasesdk.module.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lantetia.tirisfirebasesdk.module.login.utils.FireBaseUtil;

/**
 * Opens Google's sign-in screen and hands its result to FireBaseUtil. The extra "type" (9001
 * sign in, 9003 bind) is the request code; FireBaseUtil links when the current user is a guest.
 */
public class GoogleSignInActivity extends Activity {
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, 9001 (sign in) is used.
        type = getIntent().getIntExtra("type", 9001);
        // On a recreate the sign-in screen is already open and is not started again.
        if (savedInstanceState == null) {
            Intent signInIntent = FireBaseUtil.getInstance().getGoogleSignInClient(this).getSignInIntent();
            startActivityForResult(signInIntent, type);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the code used in onCreate is handled; on a recreate, type is read again from the
        // same intent, so it still matches.
        if (requestCode == type) {
            FireBaseUtil.getInstance().googleSignInAccount(this, data);
        }
    }
}
