/*
 * Response bean for account cancellation, holding the refund amount as an unparsed string.
 */
package talrivik.com.rzcard.bean;

/**
 * DESCRIPTION：注销退钱返回数据
 */
public class LogoutBean  extends RequestBean{
 private String refund_amount;

    public String getRefund_amount() {
        return refund_amount;
    }

    public void setRefund_amount(String refund_amount) {
        this.refund_amount = refund_amount;
    }
}
