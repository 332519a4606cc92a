/*
 * Fills one record row from a RecordCommonBean, with the record type from RecordAdapter deciding
 * which fields appear. Common parts (order number, amount, trade time, place, load time and mode,
 * memo) are shown or hidden depending on whether their values are present, while type-specific
 * branches handle payment mode, card number, refund status and loss details. Place names are
 * looked up in the static station list held by BusAccountActivity.
 */
package talrivik.com.rzcard.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import talrivik.com.bean.TransPosBean;
import talrivik.com.buscard.R;
import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.account.BusAccountActivity;
import talrivik.com.rzcard.bean.RecordCommonBean;
import talrivik.com.rzcard.ui.recycler.MySimpleHolder;
import talrivik.com.rzcard.util.NumberUtils;

public class RecordAdpHolder extends MySimpleHolder {
    
    private final TextView orderNumTv;
    private final TextView cardNumTv;
    private final TextView transAmountTv;
    private final TextView transTimeTv;
    private final TextView paymentMode;
    private final TextView recharge_tv;
    private final TextView transferType;
    private final TextView transferTime;
    private final TextView transferPos;
    private final TextView refundStateTv;

    private final TextView loss_type_tv;
    private final TextView loss_state_tv;
    private final TextView loss_res_tv;

    public RecordAdpHolder(View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        orderNumTv = (TextView)itemView.findViewById(R.id.order_num_recode_tv);
        cardNumTv = (TextView)itemView.findViewById(R.id.card_num_recode_tv);
        transAmountTv = (TextView)itemView.findViewById(R.id.trans_amount_tv);
        transTimeTv = (TextView)itemView.findViewById(R.id.trans_time_tv);
        paymentMode = (TextView)itemView.findViewById(R.id.payment_mode_tv);

        recharge_tv = (TextView)itemView.findViewById(R.id.recharge_tv);
        transferType = (TextView)itemView.findViewById(R.id.transfer_type_tv);
        transferTime = (TextView)itemView.findViewById(R.id.transfer_time_tv);
        transferPos = (TextView)itemView.findViewById(R.id.transfer_pos_tv);

        refundStateTv = (TextView)itemView.findViewById(R.id.refund_state_tv);

        loss_type_tv = (TextView)itemView.findViewById(R.id.loss_type_tv);
        loss_state_tv = (TextView)itemView.findViewById(R.id.loss_state_tv);
        loss_res_tv = (TextView)itemView.findViewById(R.id.loss_res_tv);
    }

    /**
     * RecyclerView reuses holders, so each view whose content depends on the item is set or hidden
     * on every call; views touched only inside a type branch stay consistent because one adapter
     * shows a single type.
     */
    public void setDisplay(RecordCommonBean item, int type){

        String order_no = item.getOrder_no();
        if(!TextUtils.isEmpty(order_no)){
            orderNumTv.setVisibility(View.VISIBLE);
            orderNumTv.setText("\u8ba2\u5355\u53f7:" + order_no);
        } else{
            orderNumTv.setVisibility(View.GONE);
        }

        // Refund rows read refund_amount, all others trans_amount; -999 marks a missing or
        // unparsable value.
        int amount;
        if(type == RecordActivity.REFUND_RECORD_TYPE){
            amount = NumberUtils.parseInt(item.getRefund_amount(), -999);
        } else{
            amount = NumberUtils.parseInt(item.getTrans_amount(), -999);
        }

        if(amount == -999){
            transAmountTv.setText("- -");
        } else{
            // Amounts are in hundredths and divided as a float: 150 gives 1.5, 100 gives 1.0 and
            // 15 gives 0.15 before the unit text is appended.
            transAmountTv.setText(amount / 100.0f + "\u5143");
        }

        // Cleared first so a reused row never keeps the payment mode of its previous item.
        paymentMode.setText("");

        if(type == RecordActivity.TRANS_RECORD_TYPE){
            paymentMode.setVisibility(View.VISIBLE);
            paymentMode.setText(RecordCommonBean.parsePayMode(item.getPayment_mode()));
            cardNumTv.setVisibility(View.GONE);
            recharge_tv.setVisibility(View.VISIBLE);
        } else if(type == RecordActivity.SCANNER_RECORD_TYPE){
            paymentMode.setVisibility(View.GONE);
            cardNumTv.setText("\u5361\u53f7:" + item.getId_vaccount());
        } else if(type == RecordActivity.REFUND_RECORD_TYPE){
            refundStateTv.setVisibility(View.VISIBLE);
            String refundStatus = RecordCommonBean.parseRefundStatu(item.getStatus());
            if(!TextUtils.isEmpty(refundStatus)){
                refundStateTv.setText("\u9000\u6b3e\u72b6\u6001:" + refundStatus);
            } else{
                refundStateTv.setVisibility(View.GONE);
            }

            paymentMode.setText(RecordCommonBean.parsePayMode(item.getRefund_mode()));
            cardNumTv.setText("\u5361\u53f7:" + item.getId_vaccount());

            // A zero refund amount shows as blank text rather than 0.0.
            if(amount == 0){
                transAmountTv.setText("");
            }
        }

        // Trade time arrives as yyyyMMddHHmmss; an empty conversion result shows a placeholder
        // instead.
        String transTime = DateUtils.changeFormat(item.getTrans_time(), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
        if(TextUtils.isEmpty(transTime)){
            transTimeTv.setText("- -");
        } else{
            transTimeTv.setText(transTime);
        }


        String load_mode = item.getLoad_mode();
        String load_time = item.getLoad_time();
        String addr = item.getAddr();

        // 地点显示
        if(TextUtils.isEmpty(addr)){
            transferPos.setVisibility(View.GONE);
        } else{
            // The place row appears only when the code matches a known station.
            String name = findAddr(addr);
            if(TextUtils.isEmpty(name)){
                transferPos.setVisibility(View.GONE);
            } else{
                transferPos.setVisibility(View.VISIBLE);
                transferPos.setText("\u5730\u70b9:" + name);
            }
        }

        if(TextUtils.isEmpty(load_time)){
            transferTime.setVisibility(View.GONE);
        } else{

            // Same conversion as the trade time; an empty result hides the row.
            String loadTime = DateUtils.changeFormat(load_time, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
            if(TextUtils.isEmpty(loadTime)){
                transferTime.setVisibility(View.GONE);
            } else{
                transferTime.setVisibility(View.VISIBLE);
                transferTime.setText("\u5708\u5b58\u65f6\u95f4:" + loadTime);
            }
        }


        if(TextUtils.isEmpty(load_mode)){
            transferType.setVisibility(View.GONE);
        } else{
            transferType.setVisibility(View.VISIBLE);
            // Only "1" selects the first label; any other non-empty mode shows the second.
            if("1".equals(load_mode)){
                transferType.setText("\u5df2\u5708\u5b58(\u7ebf\u4e0a)");
            } else{
                transferType.setText("\u5df2\u5708\u5b58(\u7ebf\u4e0b)");
            }
        }

        // Loss rows hide the amount and payment mode; the status text comes from the same parser
        // used for refund status.
        if(type == RecordActivity.LOSS_RECORD_TYPE){// 挂失记录


            transAmountTv.setVisibility(View.GONE);
            paymentMode.setVisibility(View.GONE);

            String mode = RecordCommonBean.parseLostMode(item.getLost_mode());

            if(TextUtils.isEmpty(mode)){
                loss_type_tv.setVisibility(View.GONE);
            } else{
                loss_type_tv.setVisibility(View.VISIBLE);
                loss_type_tv.setText(mode);
            }

            String status = RecordCommonBean.parseRefundStatu(item.getStatus());
            if(TextUtils.isEmpty(status)){
                loss_state_tv.setVisibility(View.GONE);
            } else{
                loss_state_tv.setVisibility(View.VISIBLE);

                loss_state_tv.setText("\u6302\u5931\u72b6\u6001:" + status);
            }
        }

        // The memo row is shown for any record type whenever a memo is present.
        String msg = item.getMem();
        if(TextUtils.isEmpty(msg)){
            loss_res_tv.setVisibility(View.GONE);
        } else{
            loss_res_tv.setVisibility(View.VISIBLE);
            loss_res_tv.setText(msg);
        }
    }

    /**
     * Scans the whole shared list and returns the name of the first station whose shed code equals
     * addrCode, or an empty string when the list is null, empty or has no match.
     */
    private String findAddr(String addrCode){
        List<TransPosBean> sRecordList = BusAccountActivity.sRecordList;
        if(sRecordList == null || sRecordList.size() == 0){
            return "";
        }

        for(TransPosBean transPosBean : sRecordList){
            if(transPosBean.getShed_code().equals(addrCode)){
                return transPosBean.getShed_name();
            }
        }
        return "";
    }
}
