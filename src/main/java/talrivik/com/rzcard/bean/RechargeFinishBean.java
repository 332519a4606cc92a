/*
 * Response after a recharge call, holding the card face number, virtual account id and resulting
 * balance, all as strings; toString prints all three quoted.
 */
package talrivik.com.rzcard.bean;

/**
 * DESCRIPTION：充钱调用 后，当前卡的余额信息
 */
public class RechargeFinishBean extends RequestBean {

    private String Card_FaceNumber;
    private String id_vaccount;
    private String accbalance;

    public String getCard_FaceNumber() {
        return Card_FaceNumber;
    }

    public void setCard_FaceNumber(String Card_FaceNumber) {
        this.Card_FaceNumber = Card_FaceNumber;
    }

    public String getId_vaccount() {
        return id_vaccount;
    }

    public void setId_vaccount(String id_vaccount) {
        this.id_vaccount = id_vaccount;
    }

    public String getAccbalance() {
        // Returns the balance exactly as received; no numeric format is enforced here.
        return accbalance;
    }

    public void setAccbalance(String accbalance) {
        this.accbalance = accbalance;
    }



    @Override
    public String toString() {
        return "RechargeFinishBean{" +
                "Card_FaceNumber='" + Card_FaceNumber + '\'' +
                ", id_vaccount='" + id_vaccount + '\'' +
                ", accbalance='" + accbalance + '\'' +
                '}';
    }
}
