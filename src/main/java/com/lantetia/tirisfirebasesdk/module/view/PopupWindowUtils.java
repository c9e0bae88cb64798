/*
 * Shows a log overlay at the top of an Activity when the "is_debug_log" preference is on, and
 * collects text lines into it. A single shared instance holds the popup, its text view and a
 * buffer of every line since the last clear. show builds a fresh popup one second later, and
 * setLog writes into it. Lines are kept only after the first show has built the view. The popup's
 * Clear button empties the buffer and the view, and its Copy button puts the shown text on the
 * clipboard.
 */
package com.lantetia.tirisfirebasesdk.module.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;

public class PopupWindowUtils {
    private View rootView;
    private View contentView;
    private PopupWindow popupWindow;
    private TextView logView;
    /**
     * Survives repeated shows because the instance is shared, while logView is replaced on each
     * init, so a new popup stays blank until the next setLog re-renders the whole buffer.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    static PopupWindowUtils popupWindowUtils;

    /**
     * Returns the one shared instance, creating it on first call under a class lock.
     */
    public static PopupWindowUtils getIntance() {
        if (popupWindowUtils == null) {
            synchronized (PopupWindowUtils.class) {
                if (popupWindowUtils == null) {
                    popupWindowUtils = new PopupWindowUtils();
                }
            }
        }
        return popupWindowUtils;
    }

    private PopupWindowUtils() {
    }

    private View getRootView(Activity context) {
        // First child of the content frame, i.e. the Activity's own layout, used as the anchor for
        // showAtLocation.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The context must be an Activity because of the cast in getRootView.
     */
    private void init(Context context) {
        rootView = getRootView((Activity) context);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_log, null);
        logView = contentView.findViewById(R.id.log);
        contentView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buffer is cleared too, or the next setLog would bring the old lines back.
                stringBuffer.setLength(0);
                logView.setText("");
            }
        });
        contentView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", logView.getText().toString());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(clipData);
            }
        });
    }

    public void show(final Context context) {
        // Read on every call, defaulting to false, so the popup is off unless the preference was
        // set.
        boolean  isDebugLog = SharedPreferencesUtil.getBoolean("is_debug_log", false, context);
        if (!isDebugLog)
            return;
        // A Handler with no looper argument binds to the calling thread's looper, so show needs a
        // looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A popup still open from an earlier show is closed before the new one replaces it
                dismiss();
                init(context);
                // Full width, 400 pixels high; focus is then turned off so the popup does not take
                // focus from the Activity.
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, 400, true);
                popupWindow.setFocusable(false);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismiss();
                    }
                });
                popupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, 0, 0);

            }
        }, 1000);

    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Calls made before the first show has run init are dropped, since logView is still null.
     */
    public void setLog(final String log) {
        if (logView != null) {
            stringBuffer.append(log);
            stringBuffer.append("\n");
            // The text is set through post so the view is updated on its own thread even when the
            // log comes from another thread.
            logView.post(new Runnable() {
                @Override
                public void run() {
                    logView.setText(stringBuffer.toString());
                }
            });
        }
    }
}
