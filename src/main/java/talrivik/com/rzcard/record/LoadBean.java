/*
 * Response bean that adds one field to RequestBean: an account balance, kept as a string.
 */
package talrivik.com.rzcard.record;

import talrivik.com.rzcard.bean.RequestBean;

public class LoadBean extends RequestBean {
    private String accbalance;

    public String getAccbalance() {
        return accbalance;
    }

    public void setAccbalance(String accbalance) {
        this.accbalance = accbalance;
    }


}
