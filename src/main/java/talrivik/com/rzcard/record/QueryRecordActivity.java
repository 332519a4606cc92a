/*
 * Menu screen for card record queries. Each row either opens another screen directly or, for scan
 * and refund records, first makes sure the user's ID number and virtual account ID are known. If
 * either cached value in SPUtil is empty, request 9000 looks up the account by the login phone
 * number. requestSuccess stores the result and then opens RecordActivity, while requestFail sends
 * result codes 23 and 25 to registration. queryType remembers which record kind was chosen, so the
 * asynchronous response can open the right list.
 */
package talrivik.com.rzcard.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.bean.VCardAccountBean;
import talrivik.com.rzcard.loss.CardListLossActivity;
import talrivik.com.rzcard.register.CardRegisterActivity;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.SPUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/**
 * 卡记录查询
 */
public class QueryRecordActivity extends CardBaseActivity {

    /**
     * Set by onClick before dealOneCardReg runs, and read again in requestSuccess. It is null
     * until a scan or refund row has been tapped.
     */
    private String queryType;
    public final static String SCANNER_RECORD = "scanner_record";
    /**
     * Compared only with equals, so its value just has to differ from SCANNER_RECORD.
     */
    public final static String REFUND_RECORD = "recharge_record";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_query_record);
        initHeadLay("记录查询");
        findViewById(R.id.scan_rl).setOnClickListener(this);
        findViewById(R.id.recharge_rl).setOnClickListener(this);
        findViewById(R.id.refund_rl).setOnClickListener(this);
        findViewById(R.id.recharge_tras_rl).setOnClickListener(this);
        findViewById(R.id.load_trans_rl).setOnClickListener(this);
        findViewById(R.id.lost_rl).setOnClickListener(this);
    }

    @Override
    protected void initVariables() {
    }

    @Override
    public void onClick(View v) {
        // Scan and refund rows need the virtual account ID and go through dealOneCardReg. The
        // other rows open their screens without any check.
        switch (v.getId()){
            case R.id.scan_rl:
                queryType = SCANNER_RECORD;
                dealOneCardReg();
                break;
            case R.id.recharge_rl:
                actionStart(QueryRecordActivity.this,RechargeRecordeActivity.class);
                break;
            case R.id.refund_rl:
                queryType = REFUND_RECORD;
                dealOneCardReg();
                break;
            case R.id.lost_rl:
                actionStart(QueryRecordActivity.this,CardListLossActivity.class);
                break;
            case R.id.recharge_tras_rl:
                TransPostionActivity.callIntent(QueryRecordActivity.this,TransPostionActivity.RECHARGE_TYPE);
                break;
            case R.id.load_trans_rl:
                TransPostionActivity.callIntent(QueryRecordActivity.this,TransPostionActivity.LOAD_TYPE);
                break;
        }
    }



    /**
     * Opens the scan or refund record list for the current queryType, using the cached IDs when
     * both are present. Otherwise it sends request 9000 and leaves navigation to requestSuccess.
     * For example, with a cached ID number but an empty account ID, the request is still sent.
     */
    public void dealOneCardReg(){
        String idNum = SPUtil.getInstance().getIdNum();
        String vAccountId = SPUtil.getInstance().getVAccountId();
        //检查是否已注册
        if (TextUtils.isEmpty(idNum) || TextUtils.isEmpty(vAccountId)) {       // 直接请求远程查询接口验证注册
            RequestParams params = new RequestParams.Builder()
                    .putParam("tel_number", Constant.getLoginName())
                    .build();
            requestData(9000, params, VCardAccountBean.class);
        } else {
            // queryType has to be set before this point; both onClick branches that call this
            // method set it first.
            if(queryType.equals(SCANNER_RECORD)){
                Bundle scannerBundle = new Bundle();
                // RecordActivity receives the virtual account ID under ACCOUNT_ID, plus a type
                // constant that picks which record list to show.
                scannerBundle.putString(RecordActivity.ACCOUNT_ID,vAccountId);
                //扫描记录
                RecordActivity.callIntent(QueryRecordActivity.this, scannerBundle, RecordActivity.SCANNER_RECORD_TYPE);
            }else if(queryType.equals(REFUND_RECORD)){
                Bundle refundBundle = new Bundle();
                refundBundle.putString(RecordActivity.ACCOUNT_ID,vAccountId);
                //退款记录
                RecordActivity.callIntent(QueryRecordActivity.this,refundBundle,RecordActivity.REFUND_RECORD_TYPE);
            }
        }
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        super.requestSuccess(baseBean, config);
        // Only tag 9000 is handled here. Its bean is the VCardAccountBean class that
        // dealOneCardReg passed with that tag.
        if (baseBean.getRequestTag() == 9000) {
            VCardAccountBean vCardAccountBean = (VCardAccountBean) baseBean;
            String vCardAccountStr = vCardAccountBean.getVCardAccount();
            // The account arrives as a JSON string inside the bean and is parsed separately. A
            // null parse result falls through to the no-info toast below.
            VCardAccountBean.VCardAccountData vCardAccountData = JsonUtil.parseObj(vCardAccountStr, VCardAccountBean.VCardAccountData.class);
            LogUtil.d(String.valueOf(vCardAccountData));
            if (vCardAccountData != null) {
                String id_vaccount = vCardAccountData.getId_vaccount();
                String id_number = vCardAccountData.getID_number();
                String user_name = vCardAccountData.getUser_name();

                // All three fields are required. If any is empty, nothing is saved and no screen
                // opens, so the next tap queries the server again.
                if (TextUtils.isEmpty(id_number) || TextUtils.isEmpty(id_vaccount) || TextUtils.isEmpty(user_name)) {
                    ToastUtil.getInstance().toast("服务异常:无法获取ID");
                } else {   // 保存身份证号和虚拟卡id
                    // Caching these lets the next dealOneCardReg call skip the server round trip.
                    SPUtil.getInstance().setCardInfo(id_number, id_vaccount);
                    SPUtil.getInstance().setName(user_name);
                    // Same navigation as the cached branch in dealOneCardReg, but using the
                    // freshly returned account ID.
                    if(queryType.equals(SCANNER_RECORD)){
                        Bundle scannerBundle = new Bundle();
                        scannerBundle.putString(RecordActivity.ACCOUNT_ID,id_vaccount);
                        RecordActivity.callIntent(QueryRecordActivity.this, scannerBundle, RecordActivity.SCANNER_RECORD_TYPE);
                    }else if(queryType.equals(REFUND_RECORD)){
                        Bundle refundBundle = new Bundle();
                        refundBundle.putString(RecordActivity.ACCOUNT_ID,id_vaccount);
                        RecordActivity.callIntent(QueryRecordActivity.this,refundBundle,RecordActivity.REFUND_RECORD_TYPE);
                    }
                }
            } else {
                ToastUtil.getInstance().toast("无法查询到信息");
            }
        }
    }

    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        super.requestFail(baseBean, config);
        // Codes 23 and 25 open the registration screen and return early. Any other code, or no
        // code, shows the server's message.
        if (baseBean.getRequestTag() == 9000) {
            if (baseBean.getIresult() != null) {
                if (baseBean.getIresult() == 23) {
                    ToastUtil.getInstance().toast("虚拟账户不存在,请进行注册");
                    CardRegisterActivity.actionStart(QueryRecordActivity.this, CardRegisterActivity.REGISTER_CARD);
                    return;
                }
                if (baseBean.getIresult() == 25) { // 未审核通过
                    ToastUtil.getInstance().toast("审核未通过,请重新填写信息");
                    CardRegisterActivity.actionStart(QueryRecordActivity.this, CardRegisterActivity.REGISTER_CARD);
                    return;
                }
            }
            ToastUtil.getInstance().toast(baseBean.getMsg());
        }

    }


}
