package talrivik.com.rzcard.ui.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of MySimpleAdapter. The views added with addClickView report their clicks to the
 * adapter's onItemClick.
 */
public class MySimpleHolder extends RecyclerView.ViewHolder {

    /**
     * False for header and footer holders: their views are not item rows, so they register no
     * click views (the ids a subclass looks up are not there).
     */
    private final boolean isNormal;
    private final List<View> clickViewList = new ArrayList<View>();

    public MySimpleHolder(View itemView, boolean isNormal) {
        super(itemView);
        this.isNormal = isNormal;
    }

    public void addClickView(View... views) {
        if (!isNormal) {
            return;
        }
        for (View view : views) {
            clickViewList.add(view);
        }
    }

    public List<View> getClickViewList() {
        return clickViewList;
    }
}
