/* Stand-in for the Facebook SDK (com.facebook): see README, "Stand-ins". */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
