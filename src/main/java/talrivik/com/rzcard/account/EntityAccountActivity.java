/*
 * Shows the logged-in user's physical cards and account balance. Each onResume sends request 9011
 * with the login phone number, and requestSuccess fills a header view with the card count and
 * balance, then hands the parsed card list to a RealCardAdapter. The header scrolls as the
 * adapter's first row and carries the add-card and audit-progress buttons. When a card's top-up or
 * transfer button is pressed, the adapter reads the balance back through getEntityBalance.
 */
package talrivik.com.rzcard.account;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.base.CardCommonActivity;
import talrivik.com.rzcard.bean.EntityCards;
import talrivik.com.rzcard.bean.RealCardBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.register.AuditProgressFragment;
import talrivik.com.rzcard.register.CardRegisterActivity;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.NumberUtils;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class EntityAccountActivity extends CardBaseActivity {

    private RecyclerView mRecyclerView;
    private RealCardAdapter mRealCardAdapter;
    private List<RealCardBean> mCardList;
    private String mIdNum;

    /**
     * Balance in hundredths as parsed from the response. It is 0 until the first success, and it
     * falls back to the 0 default given to NumberUtils.parseInt.
     */
    private int entityBalance;

    private TextView mEntityNunTv;
    private TextView entity_balance_tv;

    private LinearLayout mHeadView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_entity_account);
        initHeadLay("实体卡充值");
        // Inflated with no parent and added as the adapter header, so the count, balance and
        // buttons scroll with the cards; its params keep the list's full width.
        mHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.entity_head_lay, null);
        mHeadView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        mEntityNunTv = (TextView) mHeadView.findViewById(R.id.entity_count_tv);
        entity_balance_tv = (TextView) mHeadView.findViewById(R.id.entity_balance_tv);
        mHeadView.findViewById(R.id.add_real_btn).setOnClickListener(this);
        mHeadView.findViewById(R.id.query_real_btn).setOnClickListener(this);

        mRecyclerView = initRecyclerLayout();
        // The int constructor binds the adapter to this activity so its row buttons can read
        // getEntityBalance; the constructor never reads the 0 argument.
        mRealCardAdapter = new RealCardAdapter(this, 0);
        mRealCardAdapter.addHeaderView(mHeadView);
        mRecyclerView.setAdapter(mRealCardAdapter);
    }

    @Override
    protected void initVariables() {

    }

    private void getEntityInfo() {
        String tel = Constant.getLoginName();
        RequestParams params = new RequestParams.Builder()
                .putParam("tel_number",tel)
                .build();
        requestData(9011,params, EntityCards.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getEntityInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_real_btn:
                CardCommonActivity.callIntent(this, AuditProgressFragment.class);
                break;
            case R.id.add_real_btn:
                CardRegisterActivity.actionStart(this, CardRegisterActivity.ADD_REAL_CARD);
                break;
        }
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        // Only the card-info response is handled; other tags skip even the base class's success
        // handling.
        if (baseBean.getRequestTag() == 9011) {
            super.requestSuccess(baseBean, config);
            EntityCards entityCards = (EntityCards) baseBean;
            String cardListJson = entityCards.getCardList();
            entityBalance = NumberUtils.parseInt(entityCards.getAccbalance(), 0);
            // Divides by 100 as a float, so a stored 1234 shows as 12.34 and 500 shows as 5.0.
            entity_balance_tv.setText("实名制账户余额：￥" + String.valueOf((float) entityBalance / 100));
            mCardList = JsonUtil.parseArray(cardListJson, RealCardBean.class);
            // On a null parse the count label reads zero, but the adapter keeps whatever rows it
            // last showed.
            if (mCardList != null) {
                mEntityNunTv.setText("实体卡(" + mCardList.size() + "张)");
                mRealCardAdapter.setData(mCardList);
            } else {
                mEntityNunTv.setText("实体卡(0张)");
            }
        }
    }

    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        super.requestFail(baseBean, config);
        // Only the count label is reset; the balance text and the card rows keep their previous
        // values.
        mEntityNunTv.setText("实体卡(0张)");
    }

    /**
     * Returns the raw hundredths value, which RealCardAdapter scales for top-up and passes
     * unscaled to the NFC transfer screen.
     */
    public int getEntityBalance() {
        return entityBalance;
    }
}
