package talrivik.com.rzcard.bean;

import java.util.List;

public class ParamsBean extends RequestBean {

    /**
     * Any of these lists may be null; the find methods check for that.
     */
    private List<CodeMsgBean> CardType; //卡类型
    private List<CodeMsgBean> StationCode; //网点代码
    private List<CodeMsgBean> VCardRefundRate; //虚拟容器退费率

    public List<CodeMsgBean> getCardType() {
        return CardType;
    }

    public void setCardType(List<CodeMsgBean> cardType) {
        CardType = cardType;
    }

    public List<CodeMsgBean> getStationCode() {
        return StationCode;
    }

    public void setStationCode(List<CodeMsgBean> stationCode) {
        StationCode = stationCode;
    }

    public List<CodeMsgBean> getVCardRefundRate() {
        return VCardRefundRate;
    }

    public void setVCardRefundRate(List<CodeMsgBean> VCardRefundRate) {
        this.VCardRefundRate = VCardRefundRate;
    }

    /**
     * First match wins; with no match or a null list the result is "". Codes are compared with
     * equals, so case and padding must match.
     */
    public String findCardType(String cardCode) {//根据卡类型码返回卡类型名字
        String cardType = "";
        if (CardType != null) {
            for (int i = 0; i < CardType.size(); i++) {
                if (cardCode.equals(CardType.get(i).getCodeID())) {
                    cardType = CardType.get(i).getCodeName();
                    break;
                }
            }
        }
        return cardType;
    }

    /**
     * A null list gives "", the same as a code that is not found.
     */
    public String findStation(String stationCode) { //根据网点码返回网点名称
        String stationName = "";
        if (StationCode != null) {
            for (int i = 0; i < StationCode.size(); i++) {
                if (stationCode.equals(StationCode.get(i).getCodeID())) {
                    stationName = StationCode.get(i).getCodeName();
                    break;
                }
            }
        } else {
            stationName = "";
        }
        return stationName;
    }

    /**
     * Returns the CodeID of the first entry, not its name; an empty list or a null first entry
     * gives "".
     */
    public String findfee() { //返回费率数据
        String fee = "";
        if (VCardRefundRate != null && !VCardRefundRate.isEmpty()) {
            if (VCardRefundRate.get(0) != null) {
                fee = VCardRefundRate.get(0).getCodeID();
            }
        } else {
            fee = "";
        }
        return fee;
    }

}
