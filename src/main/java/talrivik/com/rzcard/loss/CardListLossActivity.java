/*
 * Lists the logged-in user's physical cards for loss records. initViews sets the layout, header
 * and list adapter and stores the login name as mTelNum. initVariables then sends request 9011
 * with that phone number, expecting an EntityCards response. requestSuccess turns the card-list
 * JSON in that response into RealCardBean items and hands them to the adapter. mTelNum must be set
 * before initVariables builds the request, otherwise a null phone number is put in it.
 */
package talrivik.com.rzcard.loss;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.EntityCards;
import talrivik.com.rzcard.bean.RealCardBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class CardListLossActivity extends CardBaseActivity {
    private RecyclerView mRecyclerView;
    private RealCardLossAdapter mRealCardAdapter;
    private String mTelNum;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_card_list_loss);
        initHeadLay("实体卡挂失记录");
        mRecyclerView = initRecyclerLayout();
        mRealCardAdapter = new RealCardLossAdapter(this);
        mRecyclerView.setAdapter(mRealCardAdapter);

        mTelNum = Constant.getLoginName();
    }

    @Override
    protected void initVariables() {
        RequestParams params = new RequestParams.Builder()
                .putParam("tel_number", mTelNum)
                .build();

        requestData(9011, params, EntityCards.class);
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        // Responses with other tags are ignored here, and the base handler is not called for them.
        if (baseBean.getRequestTag() == 9011) {
            super.requestSuccess(baseBean, config);
            // The cast matches the EntityCards class passed with tag 9011 in initVariables.
            EntityCards entityCards = (EntityCards) baseBean;
            String cardListJson = entityCards.getCardList();
            List<RealCardBean> cardBeanList = JsonUtil.parseArray(cardListJson, RealCardBean.class);
            mRealCardAdapter.setData(cardBeanList);
        }
    }
}
