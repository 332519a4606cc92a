/*
 * Stand-in for the WeChat SDK's response base class (not served by any registry).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 done, -2 the user did not pay. */
    public int errCode;
    public String errStr;

    /** The command answered, e.g. ConstantsAPI.COMMAND_PAY_BY_WX. */
    public abstract int getType();
}
