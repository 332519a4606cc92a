/*
 * Binds RecordCommonBean rows into the shared record_item_lay layout, passing the record type
 * fixed at construction to RecordAdpHolder so every row of one adapter is shown the same way; taps
 * on a row do nothing.
 */
package talrivik.com.rzcard.record;

import android.content.Context;
import android.view.View;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.bean.RecordCommonBean;
import talrivik.com.rzcard.ui.recycler.MySimpleAdapter;

/**
 * 本类描述：扫码乘车、虚拟卡充值、退款
 */
public class RecordAdapter extends MySimpleAdapter<RecordCommonBean, RecordAdpHolder>{

    private int type;

    public RecordAdapter(Context mContext, int type) {
        super(mContext);
        this.type = type;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_item_lay;
    }

    @Override
    protected RecordAdpHolder findViewHolder(View view, boolean isNormalItem) {
        return new RecordAdpHolder(view, isNormalItem);
    }

    @Override
    protected void setViewDisplay(int position, RecordCommonBean data, RecordAdpHolder viewHolder) {
        // All the per-type display rules live in the holder; the position is not used.
        viewHolder.setDisplay(data, type);
    }

    @Override
    public void onItemClick(int position, RecordCommonBean data, RecordAdpHolder holder, View view) {

    }
}
