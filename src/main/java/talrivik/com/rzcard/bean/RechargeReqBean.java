/*
 * Response to the recharge request, holding a payment request id and the payment request string.
 * Both are plain strings, and toString prints both quoted.
 */
package talrivik.com.rzcard.bean;

/**
 * DESCRIPTION：充钱返回信息
 */
public class RechargeReqBean extends RequestBean {

    private String Id_TradeAppPayRequest;
    private String TradeAppPayRequest;


    public String getId_TradeAppPayRequest() {
        return Id_TradeAppPayRequest;
    }

    public void setId_TradeAppPayRequest(String Id_TradeAppPayRequest) {
        this.Id_TradeAppPayRequest = Id_TradeAppPayRequest;
    }

    public String getTradeAppPayRequest() {
        return TradeAppPayRequest;
    }

    public void setTradeAppPayRequest(String TradeAppPayRequest) {
        this.TradeAppPayRequest = TradeAppPayRequest;
    }

    @Override
    public String toString() {
        return "RechargeReqBean{" +
                "Id_TradeAppPayRequest='" + Id_TradeAppPayRequest + '\'' +
                ", TradeAppPayRequest='" + TradeAppPayRequest + '\'' +
                '}';
    }
}
