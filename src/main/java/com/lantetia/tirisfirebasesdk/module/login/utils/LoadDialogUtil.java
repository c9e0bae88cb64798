/*
 * Keeps at most one progress dialog on screen and drops it on hide.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One waiting spinner at a time.
 */
public class LoadDialogUtil {
    private ProgressDialog progressDialog;

    public void showProgressDialog(Context context) {
        // Asking again while the spinner shows does nothing, so repeated calls never stack
        // dialogs.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference lets the next show create a new dialog.
            progressDialog = null;
        }
    }
}
