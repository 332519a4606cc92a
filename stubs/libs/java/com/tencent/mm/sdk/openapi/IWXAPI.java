/*
 * Stand-in for the WeChat SDK's API interface (not served by any registry): the calls the
 * recharge screens and WXPayEntryActivity make.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Hands the request on; the answer arrives later at the app's WXPayEntryActivity. */
    boolean sendReq(BaseReq req);

    /** True when the intent carries an answer, which then goes to handler.onResp. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
