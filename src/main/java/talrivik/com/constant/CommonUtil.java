/*
 * Reads the app's own version name from the package manager. A missing package or a null
 * versionName becomes an empty string, so callers never get null.
 */
package talrivik.com.constant;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtil {

    /**
     * 应用版本名，取不到时为 ""
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
