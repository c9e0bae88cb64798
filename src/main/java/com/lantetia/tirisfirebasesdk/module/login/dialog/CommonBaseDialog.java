/*
 * Builds a dialog from one layout id with no title bar and a transparent window background, so
 * only the layout's own drawing shows. Callers chain setters on the dialog that showDialog
 * returns, then call show() themselves.
 */
package com.lantetia.tirisfirebasesdk.module.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog built from one layout; the setters return the dialog so that calls chain, and
 * show() is left to the caller.
 */
public class CommonBaseDialog extends Dialog {

    public interface OnCloseListener {
        void onClick(Dialog dialog, int viewId);
    }

    public static CommonBaseDialog showDialog(Context context, int layoutId) {
        return new CommonBaseDialog(context, layoutId);
    }

    private CommonBaseDialog(Context context, int layoutId) {
        super(context);
        // Android needs window features requested before content is set, so this line has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public CommonBaseDialog setDialogLocation(int gravity, int left, int top, int right, int bottom) {
        getWindow().setGravity(gravity);
        // The padding goes on the decor view, so it moves the content away from the edge chosen by
        // gravity.
        getWindow().getDecorView().setPadding(left, top, right, bottom);
        return this;
    }

    public CommonBaseDialog setOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CommonBaseDialog setSize(int width, int height) {
        getWindow().setLayout(width, height);
        return this;
    }

    /**
     * Each id that the layout holds reports its clicks to the listener; ids it lacks are skipped.
     */
    public CommonBaseDialog setViewListener(final OnCloseListener listener, int... viewIds) {
        // The loop variable is final, so each click listener reports its own id; the dialog is
        // passed along so the listener can dismiss it.
        for (final int viewId : viewIds) {
            View view = findViewById(viewId);
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(CommonBaseDialog.this, viewId);
                }
            });
        }
        return this;
    }

    public CommonBaseDialog setVisibility(int viewId, int visibility) {
        // The id must exist in the layout, because findViewById returns null for an unknown id and
        // the call then fails.
        findViewById(viewId).setVisibility(visibility);
        return this;
    }

    public CommonBaseDialog setText(int viewId, CharSequence text) {
        // The view must be a TextView or one of its subclasses.
        TextView textView = findViewById(viewId);
        textView.setText(text);
        return this;
    }

    public <T extends View> T getView(int viewId) {
        // The type is inferred from the caller's variable; a mismatch fails with
        // ClassCastException where the result is assigned.
        return findViewById(viewId);
    }
}
