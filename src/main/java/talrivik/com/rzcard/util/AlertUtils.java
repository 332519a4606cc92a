/*
 * Static helpers that build and show AlertDialogs in two ways. The alert/alertView family uses
 * AlertDialog.Builder, shows nothing and returns null when the context is a finishing Activity,
 * and does not touch the shared field. Every other builder creates an empty dialog, calls show(),
 * and only then replaces the window's content with a custom layout, sizing the window to 85% of
 * the screen width. Each of these stores its dialog in the static al, which dismissDailog and
 * showDailog then act on. As a result, only the most recently built custom dialog can be reached
 * through those two methods.
 */
package talrivik.com.rzcard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;

public final class AlertUtils {
    /**
     * Most recent dialog built by the custom-layout helpers (and by getDialogWindow and
     * cardDialog); each such call overwrites it, and dismissDailog clears it.
     */
    private static AlertDialog al;
    /**
     * Shared percentage counter for updateProgress, kept between 0 and 100; nothing here resets
     * it, so a later run continues from the stored value.
     */
    private static int progress;

    /**
     * No instances; every member is static.
     */
    private AlertUtils() {

    }

    /**
     * Passes a null listener through the three-argument overload, which never sets negavite, so
     * only the positive button appears and the cancel label is ignored.
     */
    public static AlertDialog alert(Context context, int messagId) {
        return alert(context, messagId, null);
    }

    /**
     * The nine-argument alertView never calls setCancelable, so this dialog keeps the Android
     * default and closes on back press or an outside touch.
     */
    public static AlertDialog alert(Context context, String message) {
        return alertView(context, null, null, message, "确定", null, null, false, null);
    }

    /**
     * The negative label is passed but negavite is false, so the dialog still shows one button;
     * the listener runs on the positive button.
     */
    public static AlertDialog alert(Context context, int messagId, DialogInterface.OnClickListener onConfirmClickListener) {
        return alertView(context, null, null, context.getString(messagId), "确定", "取消", onConfirmClickListener, false, null);
    }

    /**
     * Same as the int/listener alert, but routed through the ten-argument alertView with
     * cancelAble false, so back press and outside touches cannot close it.
     */
    public static AlertDialog alertDis(Context context, int messagId, DialogInterface.OnClickListener onConfirmClickListener) {
        return alertView(context, null, null, context.getString(messagId), "确定", "取消", onConfirmClickListener, false, null, false);
    }

    /**
     * Returns null without showing anything when the context is an Activity that is finishing;
     * callers must null-check the result before using it.
     */
    public static AlertDialog alertView(Context context, View view, String title, String message, String confirm, String cancel, DialogInterface.OnClickListener onConfirmClickListener, boolean negavite,
                                        final DialogInterface.OnClickListener onCancelClickListener, boolean cancelAble) {
        AlertDialog alert = null;
        // A non-Activity context always passes this check; only a finishing Activity is skipped.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // An empty title or message is skipped rather than set, so the dialog shows no empty
            // header or text area.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (view != null) {
                builder.setView(view);
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }

            // Builder buttons close the dialog on click even when the listener is null, so a null
            // confirm listener just dismisses it.
            builder.setPositiveButton(confirm, onConfirmClickListener);
            if (negavite) {
                builder.setNegativeButton(cancel, onCancelClickListener);
                // A cancel (back press or outside touch) is forwarded to the same cancel listener
                // with which set to 0, not the negative-button constant, so the listener sees a
                // different which value for a cancel than for a button press.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onCancelClickListener != null) {
                            onCancelClickListener.onClick(dialog, 0);
                        }
                    }
                });
            }
            alert = builder.create();
            // setCancelable is applied after create() but before show(); with false, the cancel
            // listener above fires only if cancel() is called in code.
            alert.setCancelable(cancelAble);
            alert.show();
        }
        return alert;
    }

    /**
     * Gives the caller a bare window already filled with layout ResId, for dialogs whose views the
     * caller wires up itself. Example: on a 1080-pixel-wide screen the window is 918 pixels wide.
     */
    public static Window getDialogWindow(Context context, int ResId, boolean isCancelable) {
        if (al != null) {
            al = null;
        }

        // show() must come before getWindow().setContentView, because the dialog installs its own
        // content when shown and would replace a layout set earlier.
        al = new AlertDialog.Builder(context).create();
        al.setCancelable(isCancelable);
        al.show();
        Window window = al.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(context) * 0.85);
        window.setAttributes(lp);
        window.setContentView(ResId);
        return window;
    }

    /**
     * Same steps as the ten-argument alertView except that setCancelable is never called, so the
     * dialog stays cancelable by default.
     */
    public static AlertDialog alertView(Context context, View view, String title, String message, String confirm, String cancel, DialogInterface.OnClickListener onConfirmClickListener, boolean negavite,
                                        final DialogInterface.OnClickListener onCancelClickListener) {
        AlertDialog alert = null;
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (view != null) {
                builder.setView(view);
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }

            builder.setPositiveButton(confirm, onConfirmClickListener);
            if (negavite) {
                builder.setNegativeButton(cancel, onCancelClickListener);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onCancelClickListener != null) {
                            onCancelClickListener.onClick(dialog, 0);
                        }
                    }
                });
            }
            alert = builder.create();
            alert.show();
        }
        return alert;
    }


    /**
     * Two-button dialog using base_alert_item, titled from titleStringId. Back presses and outside
     * touches do not close it. The cancel button cancels this dialog; the confirm button only runs
     * the given listener, which must close the dialog itself.
     */
    public static AlertDialog showDialog(Context mContext, int titleStringId, final View.OnClickListener onConfirmClickListener) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(false);
        al.show();
        Window window = al.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);
        window.setContentView(R.layout.base_alert_item);
        TextView alertTitle = (TextView) window
                .findViewById(R.id.alert_title);
        alertTitle.setText(mContext.getResources().getString(
                titleStringId));
        // Title size is forced to 16sp here; showDialog2 leaves the layout's own size.
        alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        // The cancel listener captures this local rather than reading al, so it cancels this
        // dialog even after a later helper call has overwritten al.
        final AlertDialog dialog = al;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setOnClickListener(onConfirmClickListener);
        return al;
    }

    /**
     * Both buttons run only the given listeners, and neither closes the dialog by itself, so each
     * listener must cancel or dismiss it. Back press cannot close it either.
     */
    public static AlertDialog showDialog(Context mContext, int titleStringId, final View.OnClickListener onConfirmClickListener,
                                         final View.OnClickListener onCancelClickListener) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(false);
        al.show();
        Window window = al.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);
        window.setContentView(R.layout.base_alert_item);
        TextView alertTitle = (TextView) window
                .findViewById(R.id.alert_title);
        alertTitle.setText(mContext.getResources().getString(
                titleStringId));
        alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        // A null cancel listener leaves the cancel button with no action, and the dialog cannot be
        // closed by back press.
        cancelBtn.setOnClickListener(onCancelClickListener);
        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setOnClickListener(onConfirmClickListener);
        return al;
    }

    /**
     * Single-button variant: the cancel button is hidden with GONE so it takes no space, and the
     * confirm listener alone must close the dialog.
     */
    public static AlertDialog showDialog2(Context mContext, int titleStringId, final View.OnClickListener onConfirmClickListener) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(false);
        al.show();
        Window window = al.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);
        window.setContentView(R.layout.base_alert_item);
        TextView alertTitle = (TextView) window
                .findViewById(R.id.alert_title);
        alertTitle.setText(mContext.getResources().getString(
                titleStringId));
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        cancelBtn.setVisibility(View.GONE);
        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setOnClickListener(onConfirmClickListener);
        return al;
    }

    /**
     * Same single-button layout as the other showDialog2 with a title id, but the caller chooses
     * whether back press and outside touches close the dialog.
     */
    public static AlertDialog showDialog2(Context mContext, int titleStringId, boolean cancelAble, final View.OnClickListener onConfirmClickListener) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(cancelAble);
        al.show();
        Window window = al.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);
        window.setContentView(R.layout.base_alert_item);
        TextView alertTitle = (TextView) window
                .findViewById(R.id.alert_title);
        alertTitle.setText(mContext.getResources().getString(
                titleStringId));
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        cancelBtn.setVisibility(View.GONE);
        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setOnClickListener(onConfirmClickListener);
        return al;
    }

    /**
     * Like the three-argument showDialog, but both button labels come from string resources; the
     * cancel button still cancels this dialog itself.
     */
    public static AlertDialog showDialog(Context mContext, int titleStringId, int cancelRes, int confirmRes, final View.OnClickListener onConfirmClickListener) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(false);
        al.show();
        Window window = al.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);
        window.setContentView(R.layout.base_alert_item);
        TextView alertTitle = (TextView) window
                .findViewById(R.id.alert_title);
        alertTitle.setText(mContext.getResources().getString(
                titleStringId));
        alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        cancelBtn.setText(mContext.getResources().getString(
                cancelRes));
        final AlertDialog dialog = al;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setText(mContext.getResources().getString(
                confirmRes));
        comfirmBtn.setOnClickListener(onConfirmClickListener);
        return al;
    }

    /**
     * Takes the text directly instead of a resource id and shows it in the title view. The 16sp
     * size override is not applied here.
     */
    public static AlertDialog showDialog(Context mContext, String content, int cancelRes, int confirmRes, final View.OnClickListener onConfirmClickListener) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(false);
        al.show();
        Window window = al.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);
        window.setContentView(R.layout.base_alert_item);
        TextView alertTitle = (TextView) window
                .findViewById(R.id.alert_title);
        alertTitle.setText(content);
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        cancelBtn.setText(mContext.getResources().getString(
                cancelRes));
        final AlertDialog dialog = al;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setText(mContext.getResources().getString(
                confirmRes));
        comfirmBtn.setOnClickListener(onConfirmClickListener);
        return al;
    }

    /**
     * Uses a separate one-button layout, base_confirm_dialog. Its info text scrolls and is aligned
     * by gravity, such as Gravity.CENTER or Gravity.LEFT.
     */
    public static AlertDialog showConfirmDialog(Context mContext, String title, String info, String confirm, final View.OnClickListener confirmListener, int gravity) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(false);
        al.show();
        Window window = al.getWindow();
        // Width is set after the content here, the reverse of the other helpers; both steps still
        // come after show(), which is the order that matters.
        window.setContentView(R.layout.base_confirm_dialog);
        TextView alertTitle = (TextView) window
                .findViewById(R.id.title);
        alertTitle.setText(title);
        TextView alertInfo = (TextView) window
                .findViewById(R.id.info);
        // ScrollingMovementMethod lets long info text scroll inside its view instead of growing
        // the dialog past the screen.
        alertInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        alertInfo.setText(info);
        alertInfo.setGravity(gravity);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);

        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setText(confirm);
        comfirmBtn.setOnClickListener(confirmListener);
        return al;
    }

    /**
     * Same as the previous showConfirmDialog but the button keeps the label from the layout.
     */
    public static AlertDialog showConfirmDialog(Context mContext, String title, String info, final View.OnClickListener confirmListener, int gravity) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(false);
        al.show();
        Window window = al.getWindow();
        window.setContentView(R.layout.base_confirm_dialog);
        TextView alertTitle = (TextView) window
                .findViewById(R.id.title);
        alertTitle.setText(title);
        TextView alertInfo = (TextView) window
                .findViewById(R.id.info);
        alertInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        alertInfo.setText(info);
        alertInfo.setGravity(gravity);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);

        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setOnClickListener(confirmListener);
        return al;
    }

    /**
     * Centers the info text by default.
     */
    public static AlertDialog showConfirmDialog(Context mContext, String title, String info, final View.OnClickListener confirmListener) {
        return showConfirmDialog(mContext, title, info, confirmListener, Gravity.CENTER);
    }

    /**
     * Centers the info text by default and sets the button label.
     */
    public static AlertDialog showConfirmDialog(Context mContext, String title, String info, String confirm, final View.OnClickListener confirmListener) {
        return showConfirmDialog(mContext, title, info, confirm, confirmListener, Gravity.CENTER);
    }

    /**
     * Left and right map to cancel_btn and comfirm_btn; neither listener is wrapped, so each must
     * close the dialog itself. Content goes into alert_content, scrolls, and uses the given
     * gravity.
     */
    public static AlertDialog showDialog2(Context mContext, boolean cancelAble, String title, String content, String leftBtn,
                                          String rightBtn, final View.OnClickListener leftListener, final View.OnClickListener rightListener, int gravity) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(cancelAble);
        al.show();
        Window window = al.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);
        window.setContentView(R.layout.base_alert_item);
        TextView alertTitle = (TextView) window
                .findViewById(R.id.alert_title);
        alertTitle.setText(title);
        TextView alertContenr = (TextView) window
                .findViewById(R.id.alert_content);
        alertContenr.setMovementMethod(ScrollingMovementMethod.getInstance());
        alertContenr.setText(content);
        alertContenr.setGravity(gravity);
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        cancelBtn.setText(leftBtn);
        cancelBtn.setOnClickListener(leftListener);
        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setText(rightBtn);
        comfirmBtn.setOnClickListener(rightListener);
        return al;
    }

    /**
     * Same as the cancelAble variant with cancelAble fixed to false.
     */
    public static AlertDialog showDialog2(Context mContext, String title, String content, String leftBtn,
                                          String rightBtn, final View.OnClickListener leftListener, final View.OnClickListener rightListener, int gravity) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(false);
        al.show();
        Window window = al.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);
        window.setContentView(R.layout.base_alert_item);
        TextView alertTitle = (TextView) window
                .findViewById(R.id.alert_title);
        alertTitle.setText(title);
        TextView alertContenr = (TextView) window
                .findViewById(R.id.alert_content);
        alertContenr.setMovementMethod(ScrollingMovementMethod.getInstance());
        alertContenr.setText(content);
        alertContenr.setGravity(gravity);
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        cancelBtn.setText(leftBtn);
        cancelBtn.setOnClickListener(leftListener);
        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setText(rightBtn);
        comfirmBtn.setOnClickListener(rightListener);
        return al;
    }

    /**
     * Non-cancelable and centered content.
     */
    public static AlertDialog showDialog2(Context mContext, String title, String content, String leftBtn,
                                          String rightBtn, final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        return showDialog2(mContext, title, content, leftBtn, rightBtn, leftListener, rightListener, Gravity.CENTER);
    }

    /**
     * Caller picks cancelability; content is centered.
     */
    public static AlertDialog showDialog2(Context mContext, boolean cancelAble, String title, String content, String leftBtn,
                                          String rightBtn, final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        return showDialog2(mContext, cancelAble, title, content, leftBtn, rightBtn, leftListener, rightListener, Gravity.CENTER);
    }

    /**
     * Every 100 ms adds a random 0 to 5 to the shared counter, clamps it at 100 and reschedules
     * itself. Example: at 98, a draw of 5 gives 103, clamped to 100; the next tick sees 100 and
     * calls onComplete once, and no further tick is posted.
     */
    private static void updateProgress(final ProgressBar progressBar,
                                       final Random random, final ProgressListener listener) {
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progress >= 100) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                } else {
                    // nextInt(6) yields 0 to 5, so a tick can add nothing; at least 20 ticks (2
                    // seconds) are needed from 0.
                    int rand = random.nextInt(6);
                    progress += rand;
                    if (progress > 100) {
                        progress = 100;
                    }
                    progressBar.setProgress(progress);
                    updateProgress(progressBar, random, listener);
                }
            }
        }, 100);
    }

    /**
     * Builds the dialog with the three-argument showDialog, which already sets the confirm
     * listener. It then replaces the cancel button's self-cancelling action with
     * cancelClickListener and relabels both buttons from string resources.
     */
    public static AlertDialog showDialog(Context mContext, int width, int titleStringId, int cancelStringId, int comfirmStringId,
                                         final View.OnClickListener cancelClickListener, final View.OnClickListener onConfirmClickListener) {
        al = showDialog(mContext, titleStringId, onConfirmClickListener);
        Window window = al.getWindow();
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        cancelBtn.setText(mContext.getResources().getString(
                cancelStringId));
        // This replaces the listener that cancelled the dialog, so a null cancelClickListener
        // leaves the cancel button with no action.
        cancelBtn.setOnClickListener(cancelClickListener);
        TextView comfirmBtn = (TextView) window.findViewById(R.id.comfirm_btn);
        comfirmBtn.setText(mContext.getResources().getString(
                comfirmStringId));
        return al;
    }

    /**
     * Cancels only the dialog last stored in al; cancel() also runs any OnCancelListener. Clearing
     * the field makes a second call do nothing.
     */
    public static void dismissDailog() {
        if (al != null) {
            al.cancel();
            al = null;
        }
    }

    /**
     * Re-shows the last stored dialog; it does nothing after dismissDailog, since that clears the
     * field.
     */
    public static void showDailog() {
        if (al != null) {
            al.show();
        }
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; this holds for every
     * helper that sizes its window, since they all call this.
     */
    public static int getWidth(Context mContext) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Same Activity precondition as getWidth; returns the display height in pixels.
     */
    public static int getHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Called by updateProgress once the counter has reached 100.
     */
    public interface ProgressListener {
        void onComplete();
    }

    /**
     * @param mContext
     * @param idNumCallBack
     * @info 输入身份证提示框
     */
    public static AlertDialog cardDialog(Context mContext, final IdNumCallBack idNumCallBack) {
        if (al != null)
            al = null;
        al = new AlertDialog.Builder(mContext).create();
        al.setCancelable(false);
        al.setView(new EditText(mContext));// 键盘弹起
        al.show();
        Window window = al.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getWidth(mContext) * 0.85);
        window.setAttributes(lp);
        // The layout replaces the placeholder EditText, which only serves to let the window show
        // the soft keyboard; the real input is id_num_et from the layout.
        window.setContentView(R.layout.query_card_info);
        final EditText idNumEt = (EditText) window.findViewById(R.id.id_num_et);
        final TextView telNumEt = (TextView) window.findViewById(R.id.tel_num_et);
        // The second field is filled with the current login name, not typed by the user.
        telNumEt.setText(Constant.getLoginName());
        TextView cancelBtn = (TextView) window.findViewById(R.id.cancel_btn);
        final AlertDialog dialog = al;
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView comfirmBtn = (TextView) window.findViewById(R.id.query_btn);
        comfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idNum = idNumEt.getText().toString();
                // Empty input shows a toast and leaves the dialog open; any non-empty text is
                // accepted without further checks.
                if (TextUtils.isEmpty(idNum)) {
                    ToastUtil.getInstance().toast("请输入身份证号");
                } else {
                    // The dialog is cancelled before the callback runs, so the callback can open
                    // another dialog without this one still on screen.
                    dialog.cancel();
                    idNumCallBack.setIdNumCallback(idNum);
                }
            }
        });
        return al;
    }

    /**
     * Receives the non-empty text entered in cardDialog, exactly as typed.
     */
    public interface IdNumCallBack {
        void setIdNumCallback(String idNum);
    }
}
