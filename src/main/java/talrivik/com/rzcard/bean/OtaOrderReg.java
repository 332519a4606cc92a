/*
 * Response bean for the pre-recharge check. The outer bean carries Otaorder_reg as one raw string.
 * OtaOrder is a separate holder for one order's fields: card face number, user, phone, ID data,
 * time, operator and device trace. Both classes print all their fields through toString.
 */
package talrivik.com.rzcard.bean;

/**
 * DESCRIPTION：充值前的验证信息
 */
public class OtaOrderReg extends RequestBean {

    /**
     * Raw payload string; the toString below prints it unquoted, unlike OtaOrder's quoted fields.
     */
    private String Otaorder_reg;

    public String getOtaorder_reg() {
        return Otaorder_reg;
    }

    public void setOtaorder_reg(String otaorder_reg) {
        Otaorder_reg = otaorder_reg;
    }

    @Override
    public String toString() {
        return "OtaOrderReg{" +
                "Otaorder_reg=" + Otaorder_reg +
                '}';
    }

    /**
     * Every field is a String, so numeric-looking values such as the trace number keep any leading
     * zeros, and the setters do no validation.
     */
    public static class OtaOrder {

        private String order_no;
        private String Card_FaceNumber;
        private String user_name;
        private String tel_number;
        private String ID_number;
        private String IDcard_imgbuf;
        private String trans_time;
        private String operator_nbr;
        private String device_nid;
        private String device_trace_nbr;

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getTel_number() {
            return tel_number;
        }

        public void setTel_number(String tel_number) {
            this.tel_number = tel_number;
        }

        public String getID_number() {
            return ID_number;
        }

        public void setID_number(String ID_number) {
            this.ID_number = ID_number;
        }

        public String getIDcard_imgbuf() {
            return IDcard_imgbuf;
        }

        public void setIDcard_imgbuf(String IDcard_imgbuf) {
            this.IDcard_imgbuf = IDcard_imgbuf;
        }

        public String getTrans_time() {
            return trans_time;
        }

        public void setTrans_time(String trans_time) {
            this.trans_time = trans_time;
        }

        public String getOperator_nbr() {
            return operator_nbr;
        }

        public void setOperator_nbr(String operator_nbr) {
            this.operator_nbr = operator_nbr;
        }

        public String getDevice_nid() {
            return device_nid;
        }

        public void setDevice_nid(String device_nid) {
            this.device_nid = device_nid;
        }

        public String getDevice_trace_nbr() {
            return device_trace_nbr;
        }

        public void setDevice_trace_nbr(String device_trace_nbr) {
            this.device_trace_nbr = device_trace_nbr;
        }

        public String getCard_FaceNumber() {
            return Card_FaceNumber;
        }

        public void setCard_FaceNumber(String card_FaceNumber) {
            Card_FaceNumber = card_FaceNumber;
        }

        @Override
        public String toString() {
            // Fields print in declaration order with null shown as null; the image buffer string
            // is printed in full, so the output can be long.
            return "OtaOrder{" +
                    "order_no='" + order_no + '\'' +
                    ", Card_FaceNumber='" + Card_FaceNumber + '\'' +
                    ", user_name='" + user_name + '\'' +
                    ", tel_number='" + tel_number + '\'' +
                    ", ID_number='" + ID_number + '\'' +
                    ", IDcard_imgbuf='" + IDcard_imgbuf + '\'' +
                    ", trans_time='" + trans_time + '\'' +
                    ", operator_nbr='" + operator_nbr + '\'' +
                    ", device_nid='" + device_nid + '\'' +
                    ", device_trace_nbr='" + device_trace_nbr + '\'' +
                    '}';
        }
    }
}
