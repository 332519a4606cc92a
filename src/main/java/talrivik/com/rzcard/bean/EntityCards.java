/*
 * Response bean for the physical-card list, holding the card list and account balance as raw
 * strings on top of RequestBean's fields.
 */
package talrivik.com.rzcard.bean;

/**
 * DESCRIPTION：我的实体卡列表
 */
public class EntityCards extends RequestBean {
    private String CardList;
    private String Accbalance;

    public String getCardList() {
        return CardList;
    }

    public void setCardList(String cardList) {
        CardList = cardList;
    }

    public String getAccbalance() {
        return Accbalance;
    }

    public void setAccbalance(String accbalance) {
        Accbalance = accbalance;
    }
}
