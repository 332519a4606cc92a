/*
 * Lists the login user's physical cards that can be reported lost. Each resume re-requests the
 * card info with tag 9011, and the response is filtered by status before it is shown in an
 * approve-mode RealCardAdapter.
 */
package talrivik.com.rzcard.account;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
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

public class EntityListActivity extends CardBaseActivity {

    private RecyclerView mRecyclerView;
    private RealCardAdapter mRealCardAdapter;

    private String mTelNum;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_entity_list);
        initHeadLay("实体卡挂失");
        mRecyclerView = initRecyclerLayout();
        // Approve mode makes each row hide transfer and top-up and start report-loss from this
        // activity.
        mRealCardAdapter = new RealCardAdapter(this,true);
        mRecyclerView.setAdapter(mRealCardAdapter);

        // Read once here and reused by every onResume request, so a change of login is not picked
        // up while this activity lives.
        mTelNum = Constant.getLoginName();
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        RequestParams params = new RequestParams.Builder()
                .putParam("tel_number", mTelNum)
                .build();
        requestData(9011, params, EntityCards.class);
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        if (baseBean.getRequestTag() == 9011) {
            super.requestSuccess(baseBean, config);
            EntityCards entityCards = (EntityCards) baseBean;
            String cardListJson = entityCards.getCardList();
            // Starts empty so that a null or empty parse still reaches setData and clears the
            // rows.
            List<RealCardBean> cardList = new ArrayList<>();
            List<RealCardBean> cardBeanList = JsonUtil.parseArray(cardListJson, RealCardBean.class);
            if (cardBeanList != null && cardBeanList.size() != 0) {
                for (RealCardBean realCardBean : cardBeanList) {
                    String status = realCardBean.getStatus();
                    // Keeps only statuses 02, 07 and 09. RealAdpHolder then shows the report-loss
                    // button only for 02, so 07 and 09 rows are listed without it.
                    if ("02".equals(status) || "07".equals(status) || "09".equals(status)) {
                        cardList.add(realCardBean);
                    }
                }
            }
            mRealCardAdapter.setData(cardList);
        }
    }
}
