/*
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). There is no billing here,
 * so every payment ends unpaid: the answer is a result string in the resultStatus={..};memo={..};
 * result={..} form that talrivik.com.bean.PayResult reads, with status 6001, never 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String STATUS_UNPAID = "6001";

    public PayTask(Activity activity) {
    }

    /** Called off the main thread by the app; answers at once, unpaid. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + STATUS_UNPAID + "};memo={支付未完成};result={}";
    }
}
