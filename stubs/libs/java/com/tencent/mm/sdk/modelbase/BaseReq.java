/*
 * Stand-in for the WeChat SDK's request base class (not served by any registry).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The command, e.g. ConstantsAPI.COMMAND_PAY_BY_WX. */
    public abstract int getType();
}
