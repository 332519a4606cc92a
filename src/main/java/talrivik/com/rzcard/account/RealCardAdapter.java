/*
 * Drives a card list shared by three screens. setViewDisplay picks approve or entity display for
 * each row before binding it. onItemClick routes clicks by view id to top-up, NFC transfer, the
 * load-record screen or report-loss registration.
 */
package talrivik.com.rzcard.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.bean.RealCardBean;
import talrivik.com.rzcard.nfc.entitycard.NfcBalanceActivity;
import talrivik.com.rzcard.record.RecordActivity;
import talrivik.com.rzcard.register.CardRegisterActivity;
import talrivik.com.rzcard.ui.recycler.MySimpleAdapter;
import talrivik.com.rzcard.util.ToastUtil;

/**
 * Each constructor casts the context to a different activity, so only one of these three fields is
 * non-null. Top-up and transfer need mEntityAccountActivity's balance; the record and report-loss
 * screens start from whichever activity the adapter was built with.
 */
public class RealCardAdapter extends MySimpleAdapter<RealCardBean,RealAdpHolder> {

    private BusAccountActivity mBusAccountActivity;
    private EntityAccountActivity mEntityAccountActivity;
    private EntityListActivity mEntityListActivity;
    /**
     * Only the boolean constructor can set this. It makes each row use approveCard instead of
     * entityCard and changes which activity starts report-loss.
     */
    private boolean mIsApprove = false;

    public RealCardAdapter(Context context) {
        super(context);

        mBusAccountActivity = (BusAccountActivity) context;
        mIsApprove = false;
    }

    /**
     * The type argument is never read; the overload only selects the EntityAccountActivity
     * binding.
     */
    public RealCardAdapter(Context context ,int type) {
        super(context);

        mEntityAccountActivity = (EntityAccountActivity) context;
        mIsApprove = false;
    }

    public RealCardAdapter(Context context,boolean isApprove) {
        super(context);

        mEntityListActivity = (EntityListActivity) context;
        mIsApprove = isApprove;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.realcard_item_layout;
    }

    @Override
    protected RealAdpHolder findViewHolder(View v, boolean itemView) {
        return new RealAdpHolder(v,itemView);
    }

    @Override
    protected void setViewDisplay(int position, RealCardBean item, RealAdpHolder holder) {
        // Runs on every bind, so a recycled holder gets its mode set again before setDisplay.
        if (mIsApprove) {
            holder.approveCard();
        } else {
            holder.entityCard();
        }
        holder.setDisplay(item);
    }

    @Override
    public void onItemClick(int position, RealCardBean item, RealAdpHolder holder, View view) {
        if (view.getId() == R.id.recharge_real_btn) {
            // Passes the balance as a scaled string, so a stored 1234 arrives as "12.34".
            RechargeActivity.actionStart(mEntityAccountActivity,item.getCard_FaceNumber(),String.valueOf(mEntityAccountActivity.getEntityBalance() / 100.0f),RechargeActivity.ENTITY_RECHARGE);
        } else if(view.getId() == R.id.transference_btn) {
            String status = item.getStatus();
            // Transfer is refused with a toast naming the current status for any card not in
            // status 02.
            if (!"02".equals(status)) {
                ToastUtil.getInstance().toast("当前卡片状态:" + RealCardBean.parseStatus(status) + ",无法圈存");
            } else {
                // Unlike top-up, the transfer screen receives the unscaled hundredths balance.
                NfcBalanceActivity.actionStart(mEntityAccountActivity,mEntityAccountActivity.getEntityBalance(),item.getCard_FaceNumber());
            }
        } else if (view.getId() == R.id.real_card_item_ll) {
            // The record screen opens only outside approve mode.
            if (!mIsApprove) {
                //实体卡记录
                String accountId = item.getCard_FaceNumber();
                Bundle bundle = new Bundle();
                bundle.putString(RecordActivity.ACCOUNT_ID,accountId);
                RecordActivity.callIntent(mContext,bundle,RecordActivity.LOAD_RECORD_TYPE);
            }
        } else if (view.getId() == R.id.report_loss_btn) {
            // In approve mode the list activity starts report-loss; otherwise the context is cast,
            // so it must be an Activity.
            if (mIsApprove) {
                CardRegisterActivity.actionStart(mEntityListActivity,CardRegisterActivity.REPORT_LOSS,item.getCard_FaceNumber());
            } else {
                CardRegisterActivity.actionStart((Activity) mContext,CardRegisterActivity.REPORT_LOSS,item.getCard_FaceNumber());
            }
        }
    }


}
