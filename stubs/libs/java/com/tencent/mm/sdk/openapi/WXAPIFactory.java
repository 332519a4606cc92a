/*
 * Stand-in for the WeChat SDK's API factory (not served by any registry). There is no billing
 * here, so a pay request always ends unpaid: sendReq starts the app's
 * <package>.wxapi.WXPayEntryActivity with errCode -2 and the request type as extras, and
 * handleIntent reads them back into a PayResp for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static final String EXTRA_TYPE = "standin_wx_resp_type";
    public static final String EXTRA_ERR_CODE = "standin_wx_resp_err_code";
    public static final String EXTRA_ERR_STR = "standin_wx_resp_err_str";

    /** errCode of a payment that was not made. */
    public static final int ERR_UNPAID = -2;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, ERR_UNPAID);
            intent.putExtra(EXTRA_ERR_STR, "支付未完成");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_UNPAID);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
