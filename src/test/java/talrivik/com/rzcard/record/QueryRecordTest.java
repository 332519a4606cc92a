/*
 * Opens each record screen from QueryRecordActivity and checks which orders it lists and in what
 * order. It finds them by reading the screen's visible texts that start with the ORDER prefix. The
 * ride screen drives the date range: the default range, a narrower end date, a start after the end
 * that is refused and leaves the list as it was, an older range, and an empty one. Top-up, refund,
 * loss and both site lists follow, each opened by a click and caught with AppHost.follow. The
 * h1200dp qualifier gives a tall screen, so more rows are laid out at once.
 */
package talrivik.com.rzcard.record;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: ride, top-up, refund and loss records in their date range, and the two site lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class QueryRecordTest {

    /**
     * Each order line begins with this prefix; orders() and assertOrders() both select rows by it.
     */
    private static final String ORDER = "\u8ba2\u5355\u53f7:";

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        SPUtil.getInstance().setPhoneNum("13800000001");
        // This is a static field, so it is cleared before each case instead of keeping a value
        // from an earlier one.
        RecordActivity.sParamsBean = null;
    }

    @Test
    public void recordsOfTheRangeNewestFirstAndSitesByType() {
        Activity query = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), QueryRecordActivity.class));

        // rides of yesterday and today (the default range), newest first
        Activity rides = open(query, R.id.scan_rl);
        // In the default range, T20240002 is listed before T20240001, which puts the newer ride
        // first.
        assertOrders(rides, "\u626b\u7801\u4e58\u8f66\u8bb0\u5f55", "T20240002", "T20240001");
        assertTrue(AppHost.visibleTexts(rides).contains("\u5361\u53f7:8800000001"));
        // Calendar months are zero-based, so the month is given as MONTH + 1; pick takes months 1
        // to 12 and subtracts one again.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pick(rides, R.id.to_data_tv, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                yesterday.get(Calendar.DAY_OF_MONTH));
        // Ending the range yesterday drops T20240002, so that ride is from today.
        rides.findViewById(R.id.query_data_Btn).performClick();
        assertOrders(rides, null, "T20240001");
        // The end is set to 2024-01-31 before the start is set to 2024-02-01, so the start falls
        // after the end and the query is refused with a toast.
        pick(rides, R.id.to_data_tv, 2024, 1, 31);
        pick(rides, R.id.from_data_tv, 2024, 2, 1);
        rides.findViewById(R.id.query_data_Btn).performClick();
        assertEquals("\u5f00\u59cb\u65f6\u95f4\u4e0d\u80fd\u5927\u4e8e\u7ed3\u675f\u65f6\u95f4\uff01", ShadowToast.getTextOfLatestToast());
        // Checked without waiting: the refused query leaves the earlier list in place.
        assertEquals(Arrays.asList(ORDER + "T20240001"), orders(rides));
        pick(rides, R.id.from_data_tv, 2024, 1, 1);
        // The picked day is shown as yyyy-MM-dd.
        assertEquals("2024-01-01", ((TextView) rides.findViewById(R.id.from_data_tv)).getText().toString());
        rides.findViewById(R.id.query_data_Btn).performClick();
        assertOrders(rides, null, "T20240003");
        assertTrue(AppHost.visibleTexts(rides).contains("1.5\u5143"));
        // 2024-01-01 to 2024-01-09 holds no rides, so the screen answers with a toast and an empty
        // adapter; waitForToast is used because the answer arrives later.
        pick(rides, R.id.to_data_tv, 2024, 1, 9);
        rides.findViewById(R.id.query_data_Btn).performClick();
        AppHost.waitForToast("\u6682\u65e0\u76f8\u5173\u8bb0\u5f55");
        assertEquals(0, ((RecyclerView) rides.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // The top-up screen branches into two record screens, each with its own title and order.
        Activity topUps = open(query, R.id.recharge_rl);
        assertOrders(open(topUps, R.id.vr_record_rl), "\u865a\u62df\u5361\u5145\u503c\u8bb0\u5f55", "C20240001");
        Activity realName = open(topUps, R.id.entity_record_rl);
        assertOrders(realName, "\u5b9e\u4f53\u5361\u5145\u503c\u8bb0\u5f55", "C20240003");
        assertTrue(AppHost.visibleTexts(realName).containsAll(Arrays.asList("100.0\u5143", "微信")));

        Activity refunds = open(query, R.id.refund_rl);
        assertOrders(refunds, "\u9000\u6b3e\u8bb0\u5f55", "F20240002");
        assertTrue(AppHost.visibleTexts(refunds).containsAll(Arrays.asList("9.8\u5143",
                "\u9000\u6b3e\u72b6\u6001:" + "审核拒绝", "退款账号有误")));

        // Loss records are reached through a card list. The wait for one card number makes sure
        // rows are laid out before the third row (index 2) is tapped.
        Activity cards = open(query, R.id.lost_rl);
        AppHost.waitForText(cards, "卡号:54093401130");
        RecyclerView cardList = (RecyclerView) cards.findViewById(R.id.recyclerView);
        cardList.getChildAt(2).findViewById(R.id.real_card_loss_item_ll).performClick();
        Activity losses = AppHost.follow(cards);
        assertOrders(losses, "\u6302\u5931\u8bb0\u5f55", "S20240002");
        assertTrue(AppHost.visibleTexts(losses).containsAll(Arrays.asList("\u7ebf\u4e0a", "\u6302\u5931\u72b6\u6001:" + "待审核")));

        // Each site list has exactly two entries, checked by text and by adapter count.
        Activity topUpSites = open(query, R.id.recharge_tras_rl);
        AppHost.waitForText(topUpSites, "汽车站充值点");
        assertTrue(AppHost.visibleTexts(topUpSites).containsAll(Arrays.asList("\u5145\u503c\u7f51\u70b9", "城区客服中心")));
        assertEquals(2, ((RecyclerView) topUpSites.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        Activity loadSites = open(query, R.id.load_trans_rl);
        AppHost.waitForText(loadSites, "汽车站圈存机");
        assertTrue(AppHost.visibleTexts(loadSites).containsAll(Arrays.asList("\u5708\u5b58\u673a\u7f51\u70b9", "广场圈存机")));
        assertEquals(2, ((RecyclerView) loadSites.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    private static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return AppHost.follow(from);
    }

    /** Picks a day in the range picker that the field opens. */
    private static void pick(Activity records, int field, int year, int month, int day) {
        // The field opens a DatePickerDialog. updateDate takes a zero-based month, hence month -
        // 1.
        records.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm click posted, so the field is updated
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list, then checks the title and that it shows just these orders in this order. */
    private static void assertOrders(Activity records, String title, String... orders) {
        // The lists are compared exactly, so a missing, extra or reordered row keeps the wait
        // going until its limit.
        final List<String> expected = new ArrayList<String>();
        for (String order : orders) {
            expected.add(ORDER + order);
        }
        final Activity activity = records;
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(orders(activity));
            }
        }, 10000);
        // The title is checked only after the list matches; null skips the check for screens
        // already known to be open.
        if (title != null) {
            assertTrue(AppHost.visibleTexts(records).contains(title));
        }
    }

    private static List<String> orders(Activity records) {
        List<String> orders = new ArrayList<String>();
        // Keeps the order in which AppHost.visibleTexts returns the texts, which the newest-first
        // checks depend on.
        for (String text : AppHost.visibleTexts(records)) {
            if (text.startsWith(ORDER)) {
                orders.add(text);
            }
        }
        return orders;
    }
}
