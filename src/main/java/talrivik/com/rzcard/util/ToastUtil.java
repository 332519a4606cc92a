/*
 * Shows short toasts from any thread. A call on the main thread shows at once; a call from another
 * thread posts the same call to the main looper.
 */
package talrivik.com.rzcard.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import talrivik.com.buscard.BusCardApplication;

/**
 * Short toasts with the application context, callable from any thread.
 */
public class ToastUtil {

    private static final ToastUtil INSTANCE = new ToastUtil();

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    public void toast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BusCardApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, so this recursive call takes the direct branch.
                    toast(msg);
                }
            });
        }
    }

    public void toast(int resId) {
        // Resolves the string resource, then goes through the same thread check.
        toast(BusCardApplication.getContext().getString(resId));
    }
}
