/*
 * Request result type that adds one string field, CardAccount, to RequestBean, with a plain getter
 * and setter.
 */
package talrivik.com.bean;

import talrivik.com.rzcard.bean.RequestBean;

public class CardAccountBean extends RequestBean {

    private String CardAccount;


    public String getCardAccount() {
        return CardAccount;
    }

    public void setCardAccount(String cardAccount) {
        CardAccount = cardAccount;
    }
}
