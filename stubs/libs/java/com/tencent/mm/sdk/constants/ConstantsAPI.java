/*
 * Stand-in for the WeChat SDK's constants (not served by any registry): the pay command type.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
