/*
 * Orders records newest first by trans_time parsed as yyyyMMddHHmmss: a later lhs returns -1 so it
 * sorts ahead, equal times return 0, and an earlier lhs returns 1.
 */
package talrivik.com.rzcard.record;

import java.util.Comparator;

import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.bean.RecordCommonBean;

public class RecordComparator implements Comparator<RecordCommonBean> {

    @Override
    public int compare(RecordCommonBean lhs, RecordCommonBean rhs) {
        Long lhsTime = DateUtils.getLongTime(lhs.getTrans_time(), "yyyyMMddHHmmss");
        Long rhsTime = DateUtils.getLongTime(rhs.getTrans_time(), "yyyyMMddHHmmss");
        if (lhsTime > rhsTime) {
            return -1;
        } else {
            if (lhsTime.compareTo(rhsTime) == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
