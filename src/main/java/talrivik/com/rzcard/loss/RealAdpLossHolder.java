/*
 * View holder for one card row: it shows the card face number and registers the row container as a
 * clickable view, whose id the adapter's onItemClick switches on.
 */
package talrivik.com.rzcard.loss;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.bean.RealCardBean;
import talrivik.com.rzcard.ui.recycler.MySimpleHolder;

public class RealAdpLossHolder extends MySimpleHolder {
    private final TextView cardIdTv;

    public RealAdpLossHolder(View itemView, boolean autoFindId) {
        super(itemView, autoFindId);
        cardIdTv = (TextView) itemView.findViewById(R.id.real_card_loss_id);
        LinearLayout itemCon = (LinearLayout) itemView.findViewById(R.id.real_card_loss_item_ll);

        addClickView(itemCon);
    }

    public void setDisplay(RealCardBean item) {
        // A null face number is shown as "null" by string concatenation.
        cardIdTv.setText("卡号:" + item.getCard_FaceNumber());
    }

}
