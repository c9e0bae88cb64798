/* Stand-in for the Facebook SDK (com.facebook): see README, "Stand-ins". */
package com.facebook;

import android.content.Intent;

/** Hands the Facebook screens' results (forwarded from onActivityResult) to their callbacks. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
