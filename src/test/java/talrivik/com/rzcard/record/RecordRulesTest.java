/*
 * Checks the record rules one piece at a time instead of through whole screens. RecordComparator
 * is checked on its own. RecordActivity.requestSuccess is fed hand-built answers, and the
 * adapter's data shows what it kept and in what order. RecordAdpHolder.setDisplay binds single
 * records to a freshly inflated record_item_lay. Load rows find their site names in the static
 * BusAccountActivity.sRecordList, which is swapped for one site and then put back.
 */
package talrivik.com.rzcard.record;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.bean.TransPosBean;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.account.BusAccountActivity;
import talrivik.com.rzcard.bean.RecordBean;
import talrivik.com.rzcard.bean.RecordCommonBean;
import talrivik.com.rzcard.wsdl.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** How the record screens sort, keep and show their records. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

    /**
     * This is the toast the record screen shows when nothing is kept; it marks both the empty
     * first load and the last case.
     */
    private static final String NO_RECORDS = "\u6682\u65e0\u76f8\u5173\u8bb0\u5f55";

    @Test
    public void newestFirstWithEqualTimesEvenAndUnreadableTimesLast() {
        // c (2024-03-01) sorts first. a and d have equal times and keep their input order because
        // Collections.sort is stable. b cannot be read as a time, so it goes last.
        List<RecordCommonBean> records = Arrays.asList(record("a", null, "20240110081500"),
                record("b", null, "yesterday"), record("c", null, "20240301070000"), record("d", null, "20240110081500"));
        Collections.sort(records, new RecordComparator());
        assertEquals(Arrays.asList("c", "a", "d", "b"), orders(records));
        assertEquals(0, new RecordComparator().compare(records.get(1), records.get(2)));
    }

    @Test
    public void onlyPositiveAmountsAreKeptExceptForRefundsAndLosses() {
        // Only this case opens a real RecordActivity, so only it needs the server.
        StandInServer.start();
        StandInServer.reset();
        RecordActivity.sParamsBean = null;
        // The bare host activity exists only to catch the intent that callIntent starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle account = new Bundle();
        account.putString(RecordActivity.ACCOUNT_ID, "8800000009");
        RecordActivity.callIntent(host, account, RecordActivity.SCANNER_RECORD_TYPE);
        RecordActivity screen = (RecordActivity) AppHost.start(shadowOf(host).getNextStartedActivity());
        // Account 8800000009 gets no records, so the first load ends in the empty toast. The reset
        // afterwards lets the null check below show that a non-empty result shows no toast.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NO_RECORDS.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000);
        ShadowToast.reset();
        RecordAdapter adapter = (RecordAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();

        // From the 9004 answer, the zero amount and the unreadable "2 yuan" are dropped. 150 and
        // 200 are kept, and new (Jan 2) sorts before old (Jan 1).
        screen.requestSuccess(answer(9004, "[{order_no:'zero',Trans_amount:'0',trans_time:'20240105080000'},"
                + "{order_no:'text',Trans_amount:'2 yuan',trans_time:'20240106080000'},"
                + "{order_no:'old',Trans_amount:'150',trans_time:'20240101080000'},"
                + "{order_no:'new',Trans_amount:'200',trans_time:'20240102080000'}]"), new Config());
        assertEquals(Arrays.asList("new", "old"), orders(adapter.getData()));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // In the 9009 answer, rows with a zero or missing refund_amount are still kept, and
        // pending (Jan 3) sorts before nothing (Jan 1).
        screen.requestSuccess(answer(9009, "[{order_no:'nothing',refund_amount:'0',trans_time:'20240101080000'},"
                + "{order_no:'pending',trans_time:'20240103080000'}]"), new Config());
        assertEquals(Arrays.asList("pending", "nothing"), orders(adapter.getData()));

        // A 9010 answer whose only row has a zero amount leaves the adapter empty and brings back
        // the empty toast.
        screen.requestSuccess(answer(9010, "[{order_no:'zero',Trans_amount:'0',trans_time:'20240105080000'}]"), new Config());
        assertEquals(0, adapter.getData().size());
        assertEquals(NO_RECORDS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topUpRideAndRefundRowsShowTheirOwnFields() {
        RecordAdpHolder holder = holder();
        // 3000 is shown as "30.0" with its unit, so the amount is in cents; payment_mode "2" gets
        // the WeChat label.
        RecordCommonBean topUp = record("C1", "3000", "20240108200000");
        topUp.setPayment_mode("2");
        holder.setDisplay(topUp, RecordActivity.TRANS_RECORD_TYPE);
        assertShown(holder, R.id.trans_amount_tv, "30.0\u5143");
        assertShown(holder, R.id.payment_mode_tv, "微信");
        assertGone(holder, R.id.card_num_recode_tv);

        holder = holder();
        // An empty order number hides the order line. The unreadable amount "two" and the short
        // time "20240108" both show the "- -" placeholder.
        RecordCommonBean ride = record("", "two", "20240108");
        ride.setId_vaccount("8800000001");
        holder.setDisplay(ride, RecordActivity.SCANNER_RECORD_TYPE);
        assertGone(holder, R.id.order_num_recode_tv);
        assertGone(holder, R.id.payment_mode_tv);
        assertShown(holder, R.id.trans_amount_tv, "- -");
        assertShown(holder, R.id.trans_time_tv, "- -");
        assertShown(holder, R.id.card_num_recode_tv, "\u5361\u53f7:8800000001");

        holder = holder();
        // A refund row takes its amount from refund_amount, not Trans_amount: "0" gives empty text
        // and 1176 gives "11.76". The state line shows for status 1 and not for status 4. Binding
        // the same holder twice shows setDisplay sets visibility again on each call.
        RecordCommonBean refund = record("F1", "500", "20240108200000");
        refund.setRefund_amount("0");
        refund.setRefund_mode("1");
        refund.setStatus("4");
        holder.setDisplay(refund, RecordActivity.REFUND_RECORD_TYPE);
        assertShown(holder, R.id.trans_amount_tv, "");
        assertShown(holder, R.id.payment_mode_tv, "支付宝");
        assertGone(holder, R.id.refund_state_tv);
        refund.setRefund_amount("1176");
        refund.setStatus("1");
        holder.setDisplay(refund, RecordActivity.REFUND_RECORD_TYPE);
        assertShown(holder, R.id.trans_amount_tv, "11.76\u5143");
        assertShown(holder, R.id.refund_state_tv, "\u9000\u6b3e\u72b6\u6001:" + "待审核");
    }

    @Test
    public void loadAndLossRowsShowModeSiteAndState() {
        TransPosBean site = new TransPosBean();
        site.setShed_code("Q002");
        site.setShed_name("汽车站圈存机");
        // The static list is saved here and restored after the load checks, since other code reads
        // it.
        List<TransPosBean> sites = BusAccountActivity.sRecordList;
        BusAccountActivity.sRecordList = Collections.singletonList(site);
        RecordAdpHolder holder = holder();
        RecordCommonBean load = record("L1", "5000", "20240108191000");
        load.setLoad_mode("3");
        load.setLoad_time("20240108191000");
        load.setAddr("Q002");
        // The load time 20240108191000 is shown as 2024-01-08 19:10:00. The address Q002 is
        // matched against shed_code to show shed_name. Mode 3 and mode 1 give different labels,
        // and Q009 matches no site, so the place line is gone.
        holder.setDisplay(load, RecordActivity.LOAD_RECORD_TYPE);
        assertShown(holder, R.id.transfer_type_tv, "\u5df2\u5708\u5b58(\u7ebf\u4e0b)");
        assertShown(holder, R.id.transfer_time_tv, "\u5708\u5b58\u65f6\u95f4:2024-01-08 19:10:00");
        assertShown(holder, R.id.transfer_pos_tv, "\u5730\u70b9:" + "汽车站圈存机");
        load.setLoad_mode("1");
        load.setAddr("Q009");
        holder.setDisplay(load, RecordActivity.LOAD_RECORD_TYPE);
        assertShown(holder, R.id.transfer_type_tv, "\u5df2\u5708\u5b58(\u7ebf\u4e0a)");
        assertGone(holder, R.id.transfer_pos_tv);
        BusAccountActivity.sRecordList = sites;

        holder = holder();
        // A loss row with no amount hides the amount and payment lines. lost_mode 2 hides the type
        // line and mode 3 shows it; mem shows as the reason line, and an empty mem hides it.
        RecordCommonBean loss = record("S1", null, "20240108100000");
        loss.setLost_mode("2");
        loss.setStatus("3");
        loss.setMem("证件不符");
        holder.setDisplay(loss, RecordActivity.LOSS_RECORD_TYPE);
        assertGone(holder, R.id.trans_amount_tv);
        assertGone(holder, R.id.payment_mode_tv);
        assertGone(holder, R.id.loss_type_tv);
        assertShown(holder, R.id.loss_state_tv, "\u6302\u5931\u72b6\u6001:" + "审核拒绝");
        assertShown(holder, R.id.loss_res_tv, "证件不符");
        loss.setLost_mode("3");
        loss.setMem("");
        holder.setDisplay(loss, RecordActivity.LOSS_RECORD_TYPE);
        assertShown(holder, R.id.loss_type_tv, "\u7ebf\u4e0b");
        assertGone(holder, R.id.loss_res_tv);
    }

    private static RecordAdpHolder holder() {
        // Inflates the row with no parent, so the holder is bound outside any RecyclerView.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.record_item_lay, null);
        return new RecordAdpHolder(row, true);
    }

    private static void assertShown(RecordAdpHolder holder, int id, String text) {
        TextView view = (TextView) holder.itemView.findViewById(id);
        // Checks both visibility and exact text, so an empty string still counts as shown.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
    }

    private static void assertGone(RecordAdpHolder holder, int id) {
        assertEquals(View.GONE, holder.itemView.findViewById(id).getVisibility());
    }

    /**
     * The same JSON goes into all three record fields, so whichever field the code reads for the
     * request tag finds the rows; iresult 0 is the value these answers always carry.
     */
    private static RecordBean answer(int code, String records) {
        RecordBean bean = new RecordBean();
        bean.setRequestTag(code);
        bean.setIresult(0);
        bean.setTrans_record(records);
        bean.setRefund_record(records);
        bean.setRecord(records);
        return bean;
    }

    private static RecordCommonBean record(String order, String amount, String time) {
        RecordCommonBean record = new RecordCommonBean();
        record.setOrder_no(order);
        record.setTrans_amount(amount);
        record.setTrans_time(time);
        return record;
    }

    private static List<String> orders(List<RecordCommonBean> records) {
        List<String> orders = new ArrayList<String>();
        for (RecordCommonBean record : records) {
            orders.add(record.getOrder_no());
        }
        return orders;
    }
}
