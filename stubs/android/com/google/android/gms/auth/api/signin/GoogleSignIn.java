/* Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): see README, "Stand-ins". */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in screen is started with {@link GoogleSignInClient#getSignInIntent()}; its result
 * Intent carries the chosen account in the extras {@link #EXTRA_EMAIL} and {@link #EXTRA_ID_TOKEN}.
 */
public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";

    /** Status code of a sign-in that ended without an account. */
    static final int SIGN_IN_FAILED = 12500;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        // A cancel fails with 12500 here too; the real library reports a cancel as 12501.
        if (idToken == null) {
            return Tasks.forException(new ApiException(SIGN_IN_FAILED, "Google sign-in ended without an account"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL), idToken));
    }
}
