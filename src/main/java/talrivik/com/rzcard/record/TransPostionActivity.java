/*
 * Lists service stations of one kind, recharge points or load machines, chosen by the type string
 * passed to callIntent. initViews reads the type back from the intent, sets the title, builds the
 * list and sends request 9012 with that type as query_type; requestSuccess parses the shed_info
 * JSON array into TransPosBean rows for TransPostionAdapter.
 */
package talrivik.com.rzcard.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import java.util.List;

import talrivik.com.bean.TransPosBean;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.bean.TransPosData;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/***
 * 圈存站点业务
 */
public class TransPostionActivity extends CardBaseActivity {

    private RecyclerView mRecyclerView;
    private TransPostionAdapter mTransPostionAdapter;

    /**
     * Values for the type argument of callIntent, sent to the server unchanged as query_type.
     */
    public static final String RECHARGE_TYPE = "1";// 充值网点
    public static final String LOAD_TYPE = "2";//圈存机网点
    /**
     * Set by callIntent and again from the intent, which keeps it when the screen is restored.
     */
    private static String sType;

    /**
     * Puts the type in the intent as well as in the static field, so initViews reads it from the
     * intent.
     */
    public static void callIntent(Context context, String type) {
        sType = type;
        Intent intent = new Intent(context, TransPostionActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_trans_postion);
        sType = getIntent().getStringExtra("type");
        // Only LOAD_TYPE selects the load-machine title; any other value, null included, gets the
        // recharge title.
        if(LOAD_TYPE.equals(sType)){
            initHeadLay("\u5708\u5b58\u673a\u7f51\u70b9");
        } else{
            initHeadLay("\u5145\u503c\u7f51\u70b9");
        }

        mRecyclerView = initRecyclerLayout();
        mTransPostionAdapter = new TransPostionAdapter(this);
        mRecyclerView.setAdapter(mTransPostionAdapter);
        RequestParams params = new RequestParams.Builder()
                .putParam("query_type", sType).build();
        requestData(9012, params, TransPosData.class);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        // The base class runs first for every response; only tag 9012 is parsed here.
        super.requestSuccess(baseBean, config);
        TransPosData transPosData = (TransPosData) baseBean;

        if(baseBean.getRequestTag() == 9012){
            String shed_info = transPosData.getShed_info();
            List<TransPosBean> recordList = null;
            if(transPosData != null && !TextUtils.isEmpty(shed_info)){
                recordList = JsonUtil.parseArray(shed_info, TransPosBean.class);
                mTransPostionAdapter.setData(recordList);
            }

            // A toast appears when shed_info is empty, fails to parse, or holds no stations.
            if(recordList == null || recordList.size() == 0){
                ToastUtil.getInstance().toast("\u65e0\u6cd5\u67e5\u8be2\u5230\u7ad9\u70b9\u4fe1\u606f");
            }
        }
    }

}
