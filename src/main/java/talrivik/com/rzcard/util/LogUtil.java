package talrivik.com.rzcard.util;

import android.util.Log;

/**
 * Logcat output under one tag.
 */
public class LogUtil {

    private static final String TAG = "BusCard";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** msg may be null (e.g. an exception without message); Log refuses null. */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
