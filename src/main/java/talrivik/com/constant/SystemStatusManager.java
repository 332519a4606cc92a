/*
 * Colors the status bar of the given activity from a color resource on Android 5.0 and later, and
 * does nothing on older versions.
 */
package talrivik.com.constant;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色
 */
public class SystemStatusManager {
    private final Activity mActivity;

    public SystemStatusManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * 把状态栏设为 colorRes 的颜色（Android 5.0 起）
     */
    public void setTranslucentStatus(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mActivity.getWindow();
            // The translucent flag must be off and the system-bar-backgrounds flag on, or the
            // color set below does not show.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mActivity, colorRes));
        }
    }
}
