/*
 * Shows a long Toast with the given text, using the context held by XCKConfigure. new Handler()
 * binds to the calling thread's Looper, so the caller's thread needs one.
 */
package com.lantetia.tirisfirebasesdk.module.net;

import android.os.Handler;
import android.widget.Toast;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

public class ToastUtil {
    public static void  toast(final String message){
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
            Toast.makeText(XCKConfigure.getIntance().getContext(),message, Toast.LENGTH_LONG).show();
            }
        });
    }

}
