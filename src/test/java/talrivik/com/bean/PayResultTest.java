/*
 * Checks that PayResult splits an Alipay result string into resultStatus, memo and result by key,
 * whatever the field order, with braces inside values kept.
 */
package talrivik.com.bean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The Alipay answer that decides whether a top-up is finished (resultStatus 9000) or refused. */
public class PayResultTest {

    @Test
    public void fieldsAreReadWhateverTheirOrderAndBraces() {
        String response = "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\"PAY1\"},\"sign\":\"a;b=c\"}";
        // The result value holds nested braces and a sign containing ';' and '='. The whole JSON
        // between the outer braces must come back unchanged, and memo={} must give an empty
        // string.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={" + response + "}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("", paid.getMemo());
        assertEquals(response, paid.getResult());

        PayResult cancelled = new PayResult("memo={用户中途取消{}};resultStatus={6001}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("用户中途取消{}", cancelled.getMemo());
        // This string has no result key, so its getter returns null, not an empty string.
        assertNull(cancelled.getResult());
    }
}
