package talrivik.com.rzcard.nfc.recharge;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-only: the Alipay stand-in answering paid. Name it with
 * {@code @Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = "com.alipay.sdk")}.
 */
@Implements(PayTask.class)
public class ShadowPaidPayTask {

    @Implementation
    protected String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={9000};memo={};result={" + orderInfo + "}";
    }
}
