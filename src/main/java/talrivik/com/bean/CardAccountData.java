/*
 * Holds one card account record as plain strings: holder name, card face number, ID and phone
 * numbers, two image data fields, status, two times, an order number and a memo. Getters and
 * setters store and return values without checks or conversion, so times and status stay text and
 * any parsing falls to the caller; toString gives a one-line summary.
 */
package talrivik.com.bean;

public class CardAccountData {
    private String user_name;
    private String Card_FaceNumber;
    private String ID_number;
    private String tel_number;
    //图片数据
    private String Idcard_imgbuf;
    private String Idcard_imgbuf0;

    /**
     * Kept as a String; the code attaches no set of allowed values to it.
     */
    private String Status;
    private String trans_time;
    private String op_time;
    private String order_no;
    private String mem;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCard_FaceNumber() {
        return Card_FaceNumber;
    }

    public void setCard_FaceNumber(String card_FaceNumber) {
        Card_FaceNumber = card_FaceNumber;
    }

    public String getID_number() {
        return ID_number;
    }

    public void setID_number(String ID_number) {
        this.ID_number = ID_number;
    }

    public String getTel_number() {
        return tel_number;
    }

    public void setTel_number(String tel_number) {
        this.tel_number = tel_number;
    }

    public String getIdcard_imgbuf() {
        return Idcard_imgbuf;
    }

    public void setIdcard_imgbuf(String idcard_imgbuf) {
        Idcard_imgbuf = idcard_imgbuf;
    }

    public String getIdcard_imgbuf0() {
        return Idcard_imgbuf0;
    }

    public void setIdcard_imgbuf0(String idcard_imgbuf0) {
        Idcard_imgbuf0 = idcard_imgbuf0;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public void setTrans_time(String trans_time) {
        this.trans_time = trans_time;
    }

    public String getOp_time() {
        return op_time;
    }

    public void setOp_time(String op_time) {
        this.op_time = op_time;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getMem() {
        return mem;
    }

    public void setMem(String mem) {
        this.mem = mem;
    }

    @Override
    public String toString() {
        // Prints nine of the eleven fields: Idcard_imgbuf and Idcard_imgbuf0 are left out, so
        // image data never appears in the output; a null field prints as null inside its quotes.
        return "CardAccountData{" +
                "user_name='" + user_name + '\'' +
                ", Card_FaceNumber='" + Card_FaceNumber + '\'' +
                ", ID_number='" + ID_number + '\'' +
                ", tel_number='" + tel_number + '\'' +
                ", Status='" + Status + '\'' +
                ", trans_time='" + trans_time + '\'' +
                ", op_time='" + op_time + '\'' +
                ", order_no='" + order_no + '\'' +
                ", mem='" + mem + '\'' +
                '}';
    }
}
