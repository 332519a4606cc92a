/*
 * Binds TransPosBean rows into the trans_pos_item layout through TransPosHolder, which fills every
 * text field; the adapter keeps no state of its own, and taps on a row do nothing.
 */
package talrivik.com.rzcard.record;

import android.content.Context;
import android.view.View;

import talrivik.com.bean.TransPosBean;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.ui.recycler.MySimpleAdapter;

/**
 * 本类描述：充值、圈存网点列表
 */
public class TransPostionAdapter extends MySimpleAdapter<TransPosBean, TransPosHolder>{


    public TransPostionAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.trans_pos_item;
    }

    @Override
    protected TransPosHolder findViewHolder(View view, boolean isNormalItem) {
        return new TransPosHolder(view, isNormalItem);
    }

    @Override
    protected void setViewDisplay(int position, TransPosBean data, TransPosHolder viewHolder) {
        // The position is not used; each row depends only on its bean.
        viewHolder.setDisplay(data);
    }

    @Override
    public void onItemClick(int position, TransPosBean data, TransPosHolder holder, View view) {

    }
}
