/*
 * Receives the payment result from the WeChat SDK, both on first launch and through onNewIntent.
 * handleIntent calls back onResp, and only pay responses are forwarded. The paid flag goes to the
 * recharge screen chosen by Constant.WXPAYTYPE, and if that is neither 3 nor 4 nothing is
 * forwarded. The activity finishes after any response.
 */
package talrivik.com.buscard.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import talrivik.com.constant.Constant;
import talrivik.com.rzcard.account.RechargeActivity;
import talrivik.com.rzcard.nfc.recharge.NfcRechargeActivity;

/**
 * 微信支付结果回调页: 把支付结果交回发起支付的充值页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.APP_ID_ONECARD);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest delivery while this activity is already running.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // An errCode of 0 counts as paid, and every other code goes back as not paid.
            boolean paid = resp.errCode == 0;
            // 3: 账户充值页面, 4: 非实名卡 NFC 充值页面
            if (Constant.WXPAYTYPE == 3) {
                RechargeActivity.actionSingleTop(this, paid);
            } else if (Constant.WXPAYTYPE == 4) {
                NfcRechargeActivity.actionSingleTop(this, paid);
            }
        }
        finish();
    }
}
