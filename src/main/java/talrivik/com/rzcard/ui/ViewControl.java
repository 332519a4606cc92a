package talrivik.com.rzcard.ui;

import android.view.View;

/**
 * View helpers.
 */
public class ViewControl {

    /** One listener for several views. */
    public static void addClick(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }
}
