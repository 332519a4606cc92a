/*
 * Callback for a tap on a clickable view inside an item.
 */
package talrivik.com.rzcard.ui.recycler;

import android.view.View;

public interface MySimpleListener<T, V extends MySimpleHolder> {
    void onItemClick(int position, T t, V v, View subView);
}
