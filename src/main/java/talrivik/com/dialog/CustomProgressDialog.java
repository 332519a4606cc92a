/*
 * Title-less dialog that shows a message beside a frame animation. The animation resource is set
 * as the image's background, kept, and started each time the dialog is shown.
 */
package talrivik.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import talrivik.com.buscard.R;

/**
 * 加载框: 帧动画加提示文字
 */
public class CustomProgressDialog extends Dialog {

    private AnimationDrawable mAnimation;

    public CustomProgressDialog(Context context, String msg, int animRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_progress);
        ImageView loadingImg = (ImageView) findViewById(R.id.loading_img);
        loadingImg.setBackgroundResource(animRes);
        // The cast expects animRes to be an animation-list drawable, and any other kind throws
        // ClassCastException here.
        mAnimation = (AnimationDrawable) loadingImg.getBackground();
        ((TextView) findViewById(R.id.loading_msg)).setText(msg);
    }

    @Override
    public void show() {
        super.show();
        mAnimation.start();
    }
}
