/*
 * Stand-in for the ZLoading library's loading dialog (not served by any registry): a small
 * android.app.Dialog built in code, a spinning ProgressBar over a hint text, with the chained
 * setters CardBaseActivity calls. No app resources.
 */
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Unlike the ZLoading library, which draws its own animated loading views, this stub puts a
 * platform indeterminate ProgressBar in a plain title-less Dialog, so setLoadingBuilder only
 * switches indeterminate mode and setLoadingColor only tints the platform spinner drawable.
 */
public class ZLoadingDialog {

    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView hintView;

    public ZLoadingDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);

        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(0, pad / 2, 0, 0);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(Color.WHITE);
        content.addView(progressBar);
        content.addView(hintView);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** ROTATE_CIRCLE, the only type, is the indeterminate spinner. */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        progressBar.setIndeterminate(type == Z_TYPE.ROTATE_CIRCLE);
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        Drawable spinner = progressBar.getIndeterminateDrawable();
        if (spinner != null) {
            spinner.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Size in sp. */
    public ZLoadingDialog setHintTextSize(float size) {
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hintView.setTextColor(color);
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintView.setText(text);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }
}
