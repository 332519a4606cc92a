/*
 * Binds one card row: it holds the row's views, registers the three buttons and the row container
 * for clicks, and sets the card number, type label, status text and report-loss visibility.
 * RealCardAdapter calls approveCard or entityCard before setDisplay on every bind, and that choice
 * decides whether setDisplay touches the report-loss button.
 */
package talrivik.com.rzcard.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.bean.ParamsBean;
import talrivik.com.rzcard.bean.RealCardBean;
import talrivik.com.rzcard.register.ApproveMainActivity;
import talrivik.com.rzcard.ui.recycler.MySimpleHolder;

public class RealAdpHolder extends MySimpleHolder {
    private final TextView cardIdTv;
    private final TextView cardBalanceTv;
    private final TextView cardStatusTv;
    private final TextView real_card_type;
    private final Button transferenceBtn;
    private final Button rechargeBtn;
    private final Button reportLossBtn;
    private boolean isEntity = false;
    public RealAdpHolder(View itemView, boolean isNormal) {
        super(itemView, isNormal);
        cardIdTv = (TextView) itemView.findViewById(R.id.real_card_id);
        cardBalanceTv = (TextView) itemView.findViewById(R.id.real_card_balance);
        cardStatusTv = (TextView) itemView.findViewById(R.id.card_status_tv);
        transferenceBtn = (Button) itemView.findViewById(R.id.transference_btn);
        rechargeBtn = (Button) itemView.findViewById(R.id.recharge_real_btn);
        reportLossBtn = (Button) itemView.findViewById(R.id.report_loss_btn);
        real_card_type = (TextView) itemView.findViewById(R.id.real_card_type);
        LinearLayout real_card_item_ll = (LinearLayout) itemView.findViewById(R.id.real_card_item_ll);
        // These four are the views whose ids RealCardAdapter.onItemClick branches on.
        addClickView(transferenceBtn,rechargeBtn,reportLossBtn,real_card_item_ll);
    }

    /**
     * Runs before setDisplay, whose status check then hides the report-loss button again for any
     * status other than 02.
     */
    public void approveCard() {
        transferenceBtn.setVisibility(View.GONE);
        rechargeBtn.setVisibility(View.GONE);
        reportLossBtn.setVisibility(View.VISIBLE);
    }

    /**
     * The flag is never reset, so a recycled holder keeps skipping the report-loss toggle from
     * then on.
     */
    public void entityCard() {
        isEntity = true;
    }

    public void setDisplay(RealCardBean item) {
        cardIdTv.setText("卡号:" + item.getCard_FaceNumber());
        ParamsBean paramsBean = null;
        // Reads static shared state: the table from ApproveMainActivity wins, the one from
        // BusAccountActivity is the fallback, and with neither set the type label is hidden.
        if (ApproveMainActivity.sParamsBean != null) {
            paramsBean = ApproveMainActivity.sParamsBean;
        } else if (BusAccountActivity.sParamsBean != null) {
            paramsBean = BusAccountActivity.sParamsBean;
        }
        if (paramsBean != null) {
            String cardType = paramsBean.findCardType(item.getCard_type());
            // An empty lookup result hides the label instead of showing a blank.
            if (TextUtils.isEmpty(cardType)) {
                real_card_type.setVisibility(View.GONE);
            } else {
                real_card_type.setVisibility(View.VISIBLE);
                real_card_type.setText(cardType);
            }
        } else {
            real_card_type.setVisibility(View.GONE);
        }
        cardStatusTv.setText(RealCardBean.parseStatus(item.getStatus()));
        // Entity rows leave report-loss visibility as it was. Other rows show the button only for
        // status 02, so status 07 is hidden.
        if (!isEntity) {
            if ("02".equals(item.getStatus())) {
                reportLossBtn.setVisibility(View.VISIBLE);
            } else {
                reportLossBtn.setVisibility(View.GONE);
            }
        }

    }


}
