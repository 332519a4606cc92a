/*
 * Response bean for a virtual-account query that carries the account as a single string, plus a
 * nested static record type describing one account. The outer class never builds or parses
 * VCardAccountData; callers that need the detail fill it separately. In the nested type, status
 * codes "1" to "3" drive both the approval check and the display label.
 */
package talrivik.com.rzcard.bean;

/**
 * 查询虚拟账户之后返回的数据
 */
public class VCardAccountBean extends RequestBean {
    private String VCardAccount;

    public String getVCardAccount() {
        return VCardAccount;
    }

    public void setVCardAccount(String VCardAccount) {
        this.VCardAccount = VCardAccount;
    }

    /**
     * Prints only VCardAccount; the inherited message, result and tag are left out.
     */
    @Override
    public String toString() {
        return "VCardAccountBean{" +
                "VCardAccount=" + VCardAccount +
                '}';
    }

    /**
     * Static nested, so instances need no enclosing VCardAccountBean.
     */
    public static class VCardAccountData {
        private String id_vaccount;//账户号
        private String user_name;
        private String ID_number;
        private String tel_number;
        private String IDcard_imgbuf;//身份证照片
        private String Status;//账户状态(1-待审核、2-审核通过、3-审核拒绝)
        private String Accbalance;//账户余额
        private String op_time;
        private String order_no;

        public String getId_vaccount() {
            return id_vaccount;
        }

        public void setId_vaccount(String id_vaccount) {
            this.id_vaccount = id_vaccount;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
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

        public String getAccbalance() {
            return Accbalance;
        }

        public void setAccbalance(String accbalance) {
            Accbalance = accbalance;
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
         * True only for exactly "2"; null, "1", "3" or any other text give false.
         */
        public boolean isApprove() {
            return "2".equals(Status);
        }

        /**
         * Maps "1", "2" and "3" to the pending, approved and rejected labels. Anything else, null
         * included, gives the label for failing to get review information, never an empty string.
         */
        public String parseState() {
            return "1".equals(Status) ? "待审核" :
                    "2".equals(Status) ? "审核通过" :
                            "3".equals(Status) ? "审核拒绝" :
                                    "获取审核信息失败";
        }

        /**
         * Lists every field except IDcard_imgbuf, so the ID-card image data never appears in this
         * output.
         */
        @Override
        public String toString() {
            return "VCardAccountData{" +
                    "id_vaccount='" + id_vaccount + '\'' +
                    ", user_name='" + user_name + '\'' +
                    ", ID_number='" + ID_number + '\'' +
                    ", tel_number='" + tel_number + '\'' +
                    ", Status='" + Status + '\'' +
                    ", Accbalance='" + Accbalance + '\'' +
                    ", op_time='" + op_time + '\'' +
                    ", order_no='" + order_no + '\'' +
                    '}';
        }
    }


}
