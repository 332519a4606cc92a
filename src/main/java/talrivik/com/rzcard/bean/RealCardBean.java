/*
 * Holder for one physical card with its face number, type and status codes; unlike the other beans
 * it does not extend RequestBean. parseStatus is static, so it can label any code, not just this
 * card's Status.
 */
package talrivik.com.rzcard.bean;

public class RealCardBean {
    private String Card_FaceNumber;
    private String card_type;
    private String Status;

    public String getCard_FaceNumber() {
        return Card_FaceNumber;
    }

    public void setCard_FaceNumber(String card_FaceNumber) {
        Card_FaceNumber = card_FaceNumber;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    // 01未启用 02正常 03黑名单 04退卡 05注销 06待补卡 07已挂失 08已补卡 09线上挂失待审核
    public static String parseStatus(String code) {
        // Codes are the two-digit strings 01 to 09, matched exactly; anything else, including null
        // or 1 without the leading zero, yields an empty string.
        if ("01".equals(code)) return "未启用";
        else if ("02".equals(code)) return "正常";
        else if ("03".equals(code)) return "黑名单";
        else if ("04".equals(code)) return "退卡";
        else if ("05".equals(code)) return "注销";
        else if ("06".equals(code)) return "待补卡";
        else if ("07".equals(code)) return "已挂失";
        else if ("08".equals(code)) return "已补卡";
        else if ("09".equals(code)) return "线上挂失待审核";
        else return "";
    }

}
