package talrivik.com.rzcard.record;

import java.util.Comparator;

import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.bean.RecordCommonBean;

/**
 * Orders records by trans time, newest first. Equal times compare as 0.
 */
public class RecordComparator implements Comparator<RecordCommonBean> {

    @Override
    public int compare(RecordCommonBean lhs, RecordCommonBean rhs) {
        Long l1 = DateUtils.getLongTime(lhs.getTrans_time(), "yyyyMMddHHmmss");
        Long l2 = DateUtils.getLongTime(rhs.getTrans_time(), "yyyyMMddHHmmss");
        // Greater means later, so it returns -1 to sort the later record first.
        if (l1 > l2) {
            return -1;
        } else {
            if (l1.compareTo(l2) == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
