/*
 * Flat record holder whose string fields cover card transactions, loads, refunds and loss reports,
 * filled through plain setters and read back through getters. Every value, amounts and times
 * included, is kept as text, so callers parse or format it themselves. Three static helpers turn
 * raw code strings into Chinese display labels. They take the code as an argument and read no
 * instance field, so they can be used without an instance.
 */
package talrivik.com.rzcard.bean;

public class RecordCommonBean {
    private String order_no;
    /**
     * Capitalized field names differ from their setter parameters only in case, so the setters
     * below assign them without this.
     */
    private String Card_ID;
    /**
     * Amount and balance are strings; no numeric check or conversion happens here.
     */
    private String Trans_amount;
    private String Accbalance;
    private String payment_mode;
    private String trans_time;
    private String device_nid;
    private String device_trace_nbr;
    private String id_number;
    private String id_vaccount;
    private String Status;
    private String Card_FaceNumber;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getCard_ID() {
        return Card_ID;
    }

    public void setCard_ID(String card_ID) {
        Card_ID = card_ID;
    }

    public String getTrans_amount() {
        return Trans_amount;
    }

    public void setTrans_amount(String trans_amount) {
        Trans_amount = trans_amount;
    }

    public String getAccbalance() {
        return Accbalance;
    }

    public void setAccbalance(String accbalance) {
        Accbalance = accbalance;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getTrans_time() {
        return trans_time;
    }

    public void setTrans_time(String trans_time) {
        this.trans_time = trans_time;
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

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getId_vaccount() {
        return id_vaccount;
    }

    public void setId_vaccount(String id_vaccount) {
        this.id_vaccount = id_vaccount;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getCard_FaceNumber() {
        return Card_FaceNumber;
    }

    public void setCard_FaceNumber(String card_FaceNumber) {
        Card_FaceNumber = card_FaceNumber;
    }

    /**
     * Maps pay codes "1", "2" and "3" to their labels, and any other code gives "". Comparing from
     * the literal side means a null code also gives "" rather than an exception, as in the other
     * two helpers. Example: "3" gives the cash label, "4" gives "".
     */
    public static String parsePayMode(String payMode) {
        return "1".equals(payMode) ? "支付宝" : "2".equals(payMode) ? "微信" : "3".equals(payMode) ? "现金" : "";
    }
    /**
     * Codes "1", "2" and "3" become the pending-review, approved and rejected labels.
     * VCardAccountData.parseState uses the same three codes but falls back to a failure message
     * instead of "".
     */
    public static String parseRefundStatu(String status) {
        return "1".equals(status) ? "待审核" : "2".equals(status) ? "审核通过" : "3".equals(status) ? "审核拒绝" : "";
    }
    /**
     * Only "1" (online) and "3" (offline) are mapped; "2" has no label and yields "" like any
     * unknown code.
     */
    public static String parseLostMode(String status) {
        return "1".equals(status) ? "线上" : "3".equals(status) ? "线下" : "";
    }

    /**
     * These load, refund and loss fields, declared after the helpers, hold raw codes and text as
     * received; nothing here runs them through the helpers.
     */
    private String load_addr;
    private String load_time;
    private String load_mode;
    private String refund_amount;
    private String refund_mode;
    private String addr;
    private String Lost_mode;
    private String mem;

    public String getLoad_addr() {
        return load_addr;
    }

    public void setLoad_addr(String load_addr) {
        this.load_addr = load_addr;
    }

    public String getLoad_time() {
        return load_time;
    }

    public void setLoad_time(String load_time) {
        this.load_time = load_time;
    }

    public String getLoad_mode() {
        return load_mode;
    }

    public void setLoad_mode(String load_mode) {
        this.load_mode = load_mode;
    }

    public String getRefund_amount() {
        return refund_amount;
    }

    public void setRefund_amount(String refund_amount) {
        this.refund_amount = refund_amount;
    }

    public String getRefund_mode() {
        return refund_mode;
    }

    public void setRefund_mode(String refund_mode) {
        this.refund_mode = refund_mode;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLost_mode() {
        return Lost_mode;
    }

    public void setLost_mode(String lost_mode) {
        Lost_mode = lost_mode;
    }

    public String getMem() {
        return mem;
    }

    public void setMem(String mem) {
        this.mem = mem;
    }
}
