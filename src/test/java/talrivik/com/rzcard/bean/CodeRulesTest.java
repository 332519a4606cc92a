/*
 * Checks the static code-to-label parsers of RealCardBean and RecordCommonBean and the ParamsBean
 * look-ups. Codes match as exact strings, so "2" differs from "02". Unknown codes and null give an
 * empty string rather than an error.
 */
package talrivik.com.rzcard.bean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The code tables the card and record screens show their labels by, and the 9008 look-ups. */
public class CodeRulesTest {

    @Test
    public void cardAndRecordCodesGiveTheirLabelsAndUnknownOnesNothing() {
        String[] states = {"未启用", "正常", "黑名单", "退卡", "注销", "待补卡", "已挂失", "已补卡", "线上挂失待审核"};
        for (int i = 0; i < states.length; i++) {
            // Index i maps to code "0" + (i + 1): states[0] for "01" up to states[8] for "09".
            assertEquals(states[i], RealCardBean.parseStatus("0" + (i + 1)));
        }
        assertEquals("", RealCardBean.parseStatus("2"));
        assertEquals("", RecordCommonBean.parseLostMode("2"));
        // "0" falls before the nine states and "10" past them, so both are unknown.
        for (String unknown : new String[]{"0", "10", null}) {
            assertEquals("", RealCardBean.parseStatus(unknown));
            assertEquals("", RecordCommonBean.parsePayMode(unknown));
            assertEquals("", RecordCommonBean.parseRefundStatu(unknown));
            assertEquals("", RecordCommonBean.parseLostMode(unknown));
        }
        assertEquals(Arrays.asList("支付宝", "微信", "现金"), Arrays.asList(RecordCommonBean.parsePayMode("1"),
                RecordCommonBean.parsePayMode("2"), RecordCommonBean.parsePayMode("3")));
        assertEquals(Arrays.asList("待审核", "审核通过", "审核拒绝"), Arrays.asList(RecordCommonBean.parseRefundStatu("1"),
                RecordCommonBean.parseRefundStatu("2"), RecordCommonBean.parseRefundStatu("3")));
        assertEquals(Arrays.asList("线上", "线下"), Arrays.asList(RecordCommonBean.parseLostMode("1"),
                RecordCommonBean.parseLostMode("3")));
    }

    @Test
    public void lookupsTakeTheFirstMatchAndGiveEmptyWithoutOne() {
        ParamsBean params = new ParamsBean();
        // A fresh ParamsBean with no lists set answers with an empty string instead of failing.
        assertEquals("", params.findCardType("02")); // a 9008 answer without card types
        params.setCardType(codes("01", "普通卡", "02", "学生卡", "02", "重复"));
        // Two entries share "02"; the earlier one wins.
        assertEquals("学生卡", params.findCardType("02"));
        assertEquals("", params.findCardType("2"));
        assertEquals("", params.findStation("Q002"));
        assertEquals("", params.findfee());
        params.setStationCode(codes("C001", "城区客服中心", "Q002", "汽车站圈存机"));
        params.setVCardRefundRate(codes("2", "退款手续费率(%)", "5", "其他"));
        assertEquals("汽车站圈存机", params.findStation("Q002"));
        assertEquals("", params.findStation("Q003"));
        // findfee answers with the CodeID, "2", not with the CodeName.
        assertEquals("2", params.findfee());
        params.setVCardRefundRate(new ArrayList<CodeMsgBean>());
        assertEquals("", params.findfee());
    }

    /**
     * Pairs the arguments as id, then name; an odd count throws at idsAndNames[i + 1].
     */
    private static List<CodeMsgBean> codes(String... idsAndNames) {
        List<CodeMsgBean> list = new ArrayList<CodeMsgBean>();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            CodeMsgBean code = new CodeMsgBean();
            code.setCodeID(idsAndNames[i]);
            code.setCodeName(idsAndNames[i + 1]);
            list.add(code);
        }
        return list;
    }
}
