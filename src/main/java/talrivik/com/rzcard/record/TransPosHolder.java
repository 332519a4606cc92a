/*
 * Shows one service station row from a TransPosBean: its name, then its phone number and address,
 * each with a fixed label in front.
 */
package talrivik.com.rzcard.record;

import android.view.View;
import android.widget.TextView;

import talrivik.com.bean.TransPosBean;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.ui.recycler.MySimpleHolder;

public class TransPosHolder extends MySimpleHolder {

    private final TextView transNameTv;
    private final TextView transTelTv;
    private final TextView transAdrTv;
    
    public TransPosHolder(View itemView, boolean isNormalItem) {
        super(itemView, isNormalItem);
        transNameTv = (TextView)itemView.findViewById(R.id.trans_name_tv);
        transTelTv = (TextView)itemView.findViewById(R.id.trans_tel_tv);
        transAdrTv = (TextView)itemView.findViewById(R.id.trans_adr_tv);
    }

    /**
     * All three fields are set on every bind, so a reused row never keeps text from a previous
     * station.
     */
    public void setDisplay(TransPosBean item){
        transNameTv.setText(item.getShed_name());
        transTelTv.setText("\u5ba2\u670d:" + item.getTel_number());
        transAdrTv.setText("\u5730\u5740:" + item.getAddress());
    }
}
