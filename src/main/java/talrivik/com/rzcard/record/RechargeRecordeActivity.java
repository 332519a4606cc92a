/*
 * Chooses between virtual-card and physical-card recharge records and opens RecordActivity with
 * the matching CARD_KIND. The virtual path uses the same cached-ID check as the record query
 * screen: a cached ID number and account ID go straight through, otherwise request 9000 fetches
 * and stores them first. The physical path sends request 9011 with the login phone number on every
 * tap and opens the list only when that request succeeds. Both responses come back through
 * requestSuccess and requestFail, which branch on the request tag.
 */
package talrivik.com.rzcard.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.EntityCards;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.bean.VCardAccountBean;
import talrivik.com.rzcard.register.CardRegisterActivity;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.SPUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class RechargeRecordeActivity extends CardBaseActivity {

    /**
     * Filled from the login name each time the physical-card request is sent.
     */
    private String mTelNum;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recharge_recorde);
        initHeadLay("充值记录");
        findViewById(R.id.vr_record_rl).setOnClickListener(this);
        findViewById(R.id.entity_record_rl).setOnClickListener(this);
    }

    @Override
    protected void initVariables() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vr_record_rl:
                dealOneCardReg();
                break;
            case R.id.entity_record_rl:
                getEntityInfo();
                break;
        }
    }

    /**
     * No account ID goes into the bundle here. RecordActivity gets only CARD_KIND and
     * TRANS_RECORD_TYPE.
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
            Bundle bundle = new Bundle();
            bundle.putInt(RecordActivity.CARD_KIND, RecordActivity.VR_CARD);
            RecordActivity.callIntent(RechargeRecordeActivity.this, bundle, RecordActivity.TRANS_RECORD_TYPE);
        }
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        super.requestSuccess(baseBean, config);
        if (baseBean.getRequestTag() == 9000) {
            // The JSON string is parsed, and all three fields must be non-empty before they are
            // cached and the virtual-card list opens. A failed parse or a missing field only shows
            // a toast.
            VCardAccountBean vCardAccountBean = (VCardAccountBean) baseBean;
            String vCardAccountStr = vCardAccountBean.getVCardAccount();
            VCardAccountBean.VCardAccountData vCardAccountData = JsonUtil.parseObj(vCardAccountStr, VCardAccountBean.VCardAccountData.class);
            LogUtil.d(String.valueOf(vCardAccountData));
            if (vCardAccountData != null) {
                String id_vaccount = vCardAccountData.getId_vaccount();
                String id_number = vCardAccountData.getID_number();
                String user_name = vCardAccountData.getUser_name();

                if (TextUtils.isEmpty(id_number) || TextUtils.isEmpty(id_vaccount) || TextUtils.isEmpty(user_name)) {
                    ToastUtil.getInstance().toast("服务异常:无法获取ID");
                } else {   // 保存身份证号和虚拟卡id
                    SPUtil.getInstance().setCardInfo(id_number, id_vaccount);
                    SPUtil.getInstance().setName(user_name);
                    Bundle bundle = new Bundle();
                    bundle.putInt(RecordActivity.CARD_KIND,RecordActivity.VR_CARD);
                    RecordActivity.callIntent(RechargeRecordeActivity.this, bundle, RecordActivity.TRANS_RECORD_TYPE);
                }
            } else {
                ToastUtil.getInstance().toast("无法查询到信息");
            }
        }else if(baseBean.getRequestTag() == 9011){
            super.requestSuccess(baseBean, config);
            //查询实体卡
            Bundle bundle = new Bundle();
            bundle.putInt(RecordActivity.CARD_KIND, RecordActivity.ENTITY_CARD);
            RecordActivity.callIntent(RechargeRecordeActivity.this, bundle, RecordActivity.TRANS_RECORD_TYPE);
        }
    }



    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        super.requestFail(baseBean, config);
        // Codes 23 and 25 lead to registration and return early. Otherwise the server message is
        // shown.
        if (baseBean.getRequestTag() == 9000) {
            if (baseBean.getIresult() != null) {
                if (baseBean.getIresult() == 23) {
                    ToastUtil.getInstance().toast("虚拟账户不存在,请进行注册");
                    CardRegisterActivity.actionStart(RechargeRecordeActivity.this, CardRegisterActivity.REGISTER_CARD);
                    return;
                }
                if (baseBean.getIresult() == 25) { // 未审核通过
                    ToastUtil.getInstance().toast("审核未通过,请重新填写信息");
                    CardRegisterActivity.actionStart(RechargeRecordeActivity.this, CardRegisterActivity.REGISTER_CARD);
                    return;
                }
            }
            ToastUtil.getInstance().toast(baseBean.getMsg());
        }else if(baseBean.getRequestTag() == 9011){
            // Every failure of the card lookup shows the same fixed prompt, whatever the server
            // returned.
            ToastUtil.getInstance().toast("未查询到卡，请先实名认证");
        }
    }



    private void getEntityInfo(){
        // The phone number is read from Constant on each tap, so a changed login is picked up by
        // the next request.
        mTelNum = Constant.getLoginName();
        RequestParams params = new RequestParams.Builder().putParam("tel_number",mTelNum).build();
        requestData(9011,params,EntityCards.class);
    }

}
