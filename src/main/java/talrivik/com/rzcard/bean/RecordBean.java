/*
 * Response bean for history queries, with separate raw strings for recharge, transaction, refund
 * and loss-report records plus a generic record. Each getter returns exactly what was set, so any
 * field never set stays null.
 */
package talrivik.com.rzcard.bean;

public class RecordBean extends RequestBean {
    private String Recharge_record;
    private String Trans_record;
    private String Refund_record;
    private String record;
    private String Lost_record;

    public String getRecharge_record() {
        return Recharge_record;
    }

    public void setRecharge_record(String recharge_record) {
        Recharge_record = recharge_record;
    }

    public String getTrans_record() {
        return Trans_record;
    }

    public void setTrans_record(String trans_record) {
        Trans_record = trans_record;
    }

    public String getRefund_record() {
        return Refund_record;
    }

    public void setRefund_record(String refund_record) {
        Refund_record = refund_record;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getLost_record() {
        return Lost_record;
    }

    public void setLost_record(String lost_record) {
        Lost_record = lost_record;
    }
}
