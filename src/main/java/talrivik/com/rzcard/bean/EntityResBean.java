/*
 * Response bean for a physical-card review. The outer bean carries CardAccount as one raw string.
 * CardAccountData is a separate holder for one applicant record, and its parseState turns the
 * Status code into display text. No method in this file converts the string into CardAccountData.
 */
package talrivik.com.rzcard.bean;

/**
 * DESCRIPTION：实体卡审核返回信息
 */
public class EntityResBean extends RequestBean{
    private String CardAccount;

    public String getCardAccount() {
        return CardAccount;
    }

    public void setCardAccount(String cardAccount) {
        CardAccount = cardAccount;
    }



    /**
     * Every field is a String, including the times and the Status code, and no setter validates
     * its input.
     */
    public static class CardAccountData {
        private String user_name;
        private String Card_FaceNumber;
        private String ID_number;
        private String tel_number;
        private String IDcard_imgbuf;
        private String Status;
        private String trans_time;
        private String op_time;
        private String order_no;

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

        public String getIDcard_imgbuf() {
            return IDcard_imgbuf;
        }

        public void setIDcard_imgbuf(String IDcard_imgbuf) {
            this.IDcard_imgbuf = IDcard_imgbuf;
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

        /**
         * Status values 1, 2 and 3 map to the pending, approved and rejected texts. Any other
         * value, including null, yields the failure text. The match is by exact equals, so a
         * padded value such as " 1" or a zero-prefixed one such as "01" falls through to the
         * default.
         */
        public String parseState(){
            return  "1".equals(Status) ? "待审核,请耐心等待" :  "2".equals(Status) ?
                    "审核已通过！":  "3".equals(Status) ? "审核拒绝，请重新提交审核" : "获取审核信息失败";
        }
    }
}
