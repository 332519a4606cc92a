/*
 * Binds RealCardBean items to loss-list rows and, when a row is tapped, opens RecordActivity for
 * that card's loss records.
 */
package talrivik.com.rzcard.loss;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.bean.RealCardBean;
import talrivik.com.rzcard.record.RecordActivity;
import talrivik.com.rzcard.ui.recycler.MySimpleAdapter;

public class RealCardLossAdapter extends MySimpleAdapter<RealCardBean, RealAdpLossHolder> {
    private CardListLossActivity mCardListLossActivity;

    public RealCardLossAdapter(Context context) {
        super(context);
        // The context must be a CardListLossActivity; any other context fails this cast with
        // ClassCastException at construction.
        mCardListLossActivity = (CardListLossActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.realcard_item_loss_layout;
    }

    @Override
    protected RealAdpLossHolder findViewHolder(View itemView, boolean autoFindId) {
        return new RealAdpLossHolder(itemView, autoFindId);
    }

    @Override
    protected void setViewDisplay(int position, RealCardBean item, RealAdpLossHolder holder) {
        holder.setDisplay(item);
    }

    @Override
    public void onItemClick(int position, RealCardBean item, RealAdpLossHolder holder, View v) {
        // Only the row container id is handled; clicks from any other registered view do nothing.
        switch (v.getId()) {
            case R.id.real_card_loss_item_ll://记录
                // The face number, not Card_ID, is what RecordActivity receives as the account id.
                String accountId = item.getCard_FaceNumber();
                Bundle bundle = new Bundle();
                bundle.putString(RecordActivity.ACCOUNT_ID, accountId);
                // The loss-record type is passed to RecordActivity along with the bundle.
                RecordActivity.callIntent(mCardListLossActivity, bundle, RecordActivity.LOSS_RECORD_TYPE);
                break;
        }
    }
}
