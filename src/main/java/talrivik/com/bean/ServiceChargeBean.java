/*
 * Refund fee reply with a single text field in fen, next to whatever RequestBean carries.
 */
package talrivik.com.bean;

import talrivik.com.rzcard.bean.RequestBean;

/**
 * 9014 退款手续费，单位：分（文本）
 */
public class ServiceChargeBean extends RequestBean {
    private String fee;

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
