/*
 * Runs a refund request for the user's account balance as a chain of server calls. A click on the
 * submit button checks the form and sends request 9014 for the service fee on the balance passed
 * in the starting intent. The fee reply opens a confirm dialog, confirming fetches the account
 * with request 9000, and an approved account's server balance goes out with the refund request
 * 9016, whose success closes the screen. Every reply arrives in requestSuccess, which picks the
 * next step by request tag. Form values are copied into fields on click so the later steps can
 * read them.
 */
package talrivik.com.rzcard.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import talrivik.com.bean.ServiceChargeBean;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.LogoutBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.bean.VCardAccountBean;
import talrivik.com.rzcard.util.AlertUtils;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.NumberUtils;
import talrivik.com.rzcard.util.SPUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/**
 * 注销 机制
 * 
 */
public class LogoutActivity extends CardBaseActivity {

    /**
     * Intent extra key for the balance handed in by the caller; it is read with a default of -1,
     * so a missing extra counts as a failed balance lookup.
     */
    public static final String BALANCE_EXT = "balance_ext";

    private TextView nameEt, idNumEt, accountEt, telNumTv, vrAccountTv;
    private RadioGroup pay_type_group; // 支付类型选择

    /**
     * mType holds the refund method code sent with request 9016: "1" for the apipay_rbt button,
     * which is checked by default, and "2" for wxpay_rbt, kept in step by the listener set in
     * initVariables.
     */
    private String mName, mIdNum, mTelNum, mVAccountId, accountPay, mType = "1";
    private String mOrderNum, mTransTime;// 交易订单号 和 交易时间

    /**
     * mIntBalance is the balance from the starting intent and is used only to price the fee; mBal
     * comes from the account reply of request 9000 and is the balance the refund request carries.
     */
    private int mBal, mIntBalance;

    /**
     * Callers should put the balance under BALANCE_EXT in the bundle, since without it the screen
     * toasts and closes right after opening.
     */
    public static void callIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, LogoutActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logout);
        initHeadLay("申请退款");

        vrAccountTv = (TextView) findViewById(R.id.vr_account_tv);
        telNumTv = (TextView) findViewById(R.id.tel_logout_tv);
        idNumEt = (TextView) findViewById(R.id.id_card_logout_et);
        nameEt = (TextView) findViewById(R.id.name_logout_et);
        pay_type_group = (RadioGroup) findViewById(R.id.pay_type_group);
        pay_type_group.check(R.id.apipay_rbt); // 默认 支付宝
        accountEt = (TextView) findViewById(R.id.account_logout_et);
        mVAccountId = SPUtil.getInstance().getVAccountId();
        vrAccountTv.setText(mVAccountId);
        String idNum = SPUtil.getInstance().getIdNum();
        idNumEt.setText(idNum);
        mTelNum = Constant.getLoginName();
        telNumTv.setText(mTelNum);

        // A negative value means the caller had no balance to give; e.g. an intent without the
        // extra yields -1 here.
        mIntBalance = getIntent().getIntExtra(BALANCE_EXT, -1);
        if (mIntBalance < 0) {// 获取余额失败
            ToastUtil.getInstance().toast("获取余额失败");
            finish();
        }

        findViewById(R.id.logout_act_btn).setOnClickListener(this);
    }

    @Override
    protected void initVariables() {
        pay_type_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.apipay_rbt:
                    mType = "1";
                    break;
                case R.id.wxpay_rbt:
                    mType = "2";
                    break;
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Checks run in form order and stop at the first empty value, so at most one toast shows
        // per click; the read values stay in fields for refundMoney.
        if (R.id.logout_act_btn == v.getId()) {
            mIdNum = idNumEt.getText().toString();
            if (TextUtils.isEmpty(mIdNum)) {
                ToastUtil.getInstance().toast("请输入身份证号");
                return;
            }
            mName = nameEt.getText().toString();
            if (TextUtils.isEmpty(mName)) {
                ToastUtil.getInstance().toast("请输入姓名");
                return;
            }
            accountPay = accountEt.getText().toString();
            if (TextUtils.isEmpty(accountPay)) {
                ToastUtil.getInstance().toast("请输入退款账号");
                return;
            }
            if (TextUtils.isEmpty(mType)) {
                ToastUtil.getInstance().toast("请选择退款方式");
                return;
            }
            getFee();
        }

    }

    private void getFee() {

        // The reply is handled under tag 9014 in requestSuccess, which either closes the screen or
        // calls logout with the fee.
        RequestParams params = new RequestParams.Builder().putParam("amount", mIntBalance).putParam("type", "1")
                .build();
        requestData(9014, params, ServiceChargeBean.class);
    }

    /**
     * Cancel only closes the dialog, while confirm re-reads the account via request 9000, so the
     * refund uses the server's approval state and balance rather than the intent value.
     */
    private void logout(int findfee) {
        LogUtil.d("手续费：" + findfee);

        // findfee is in hundredths of the currency unit: e.g. 250 is shown as "2.50".
        String msg = "我们将会在3-7天工作日内把您的账户余额退还至您的退款账户中,会收取"
                + String.format("%.2f", (float) findfee / 100) + "元手续费，确定退款？";
        AlertUtils.showDialog2(this, "提示", msg, "取消", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtils.dismissDailog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = new RequestParams.Builder().putParam("tel_number", Constant.getLoginName())
                        .build();
                requestData(9000, params, VCardAccountBean.class);
                AlertUtils.dismissDailog();
            }
        });

    }

    /**
     * 退款申请流程
     */
    private void refundMoney() {
        // One timestamp feeds both the order number and trans_time, so the two match in the
        // request.
        mTransTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        // 生成订单号
        mOrderNum = Config.generateOrderNum(mTelNum, mTransTime);
        // 请求退款流程
        RequestParams params = new RequestParams.Builder().putParam("order_no", mOrderNum)
                .putParam("id_vaccount", mVAccountId).putParam("user_name", mName).putParam("tel_number", mTelNum)
                .putParam("ID_number", mIdNum).putParam("trans_time", mTransTime).putParam("accbalance", mBal)
                .putParam("payAccount", accountPay).putParam("type", mType).build();
        requestData(9016, params, LogoutBean.class);
    }

    //*********************************************获取结果接口***********************************************************
    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        // Last step of the chain: the refund was accepted, so the screen closes.
        if (baseBean.getRequestTag() == 9016) {// 申请退款
            super.requestSuccess(baseBean, config);
            ToastUtil.getInstance().toast("申请退款成功,我们将会在3-7天工作日内将钱退回您的账户");
            finish();
        }

        if (baseBean.getRequestTag() == 9000) {// 获取虚拟账户信息后 退款申请
            super.requestSuccess(baseBean, config);
            VCardAccountBean vCardAccountBean = (VCardAccountBean) baseBean;
            String vCardStr = vCardAccountBean.getVCardAccount();
            VCardAccountBean.VCardAccountData vCardAccountData = JsonUtil.parseObj(vCardStr,
                    VCardAccountBean.VCardAccountData.class);

            // The refund goes ahead only when the account text parses and reports approval; mBal
            // is parsed with 0 passed as the fallback argument.
            if (vCardAccountData != null && vCardAccountData.isApprove()) {
                mBal = NumberUtils.parseInt(vCardAccountData.getAccbalance(), 0);
                refundMoney();
            } else {
                ToastUtil.getInstance().toast("账号状态出错，请重试");
            }
        } else if (baseBean.getRequestTag() == 9014) {
            super.requestSuccess(baseBean, config);
            ServiceChargeBean serviceChargeBean = (ServiceChargeBean) baseBean;
            // Any result below zero, including the -1 passed as the fallback argument, closes the
            // screen instead of asking to confirm.
            int fee = NumberUtils.parseInt(serviceChargeBean.getFee(), -1);
            if (fee < 0) {
                ToastUtil.getInstance().toast("退款手续费异常，请重试");
                finish();
            } else {
                logout(fee);
            }

        }

    }
}
