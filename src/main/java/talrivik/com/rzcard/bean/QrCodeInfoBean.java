/*
 * Response bean for the card-code request, holding the virtual account id, phone number, QR code
 * content, balance and expiry time. All five are strings with no parsing or checks. The id field
 * is declared ahead of the others but behaves like them.
 */
package talrivik.com.rzcard.bean;

/**
 * DESCRIPTION：获取卡码
 */
public class QrCodeInfoBean  extends RequestBean{
      private String id_vaccount;

    public String getId_vaccount() {
        return id_vaccount;
    }

    public void setId_vaccount(String id_vaccount) {
        this.id_vaccount = id_vaccount;
    }

    private String tel_number;
    private String QRCode;
    private String Accbalance;
    private String Expire_time;

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    /**
     * Returns the code content exactly as it was set, with no decoding here.
     */
    public String getQRCode() {
        return QRCode;
    }

    public void setQRCode(String QRCode) {
        this.QRCode = QRCode;
    }

    public String getAccbalance() {
        return Accbalance;
    }

    public void setAccbalance(String accbalance) {
        Accbalance = accbalance;
    }

    public String getExpire_time() {
        return Expire_time;
    }

    public void setExpire_time(String expire_time) {
        Expire_time = expire_time;
    }
}
