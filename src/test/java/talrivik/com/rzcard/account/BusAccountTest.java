/*
 * Checks the virtual card account screen for different stored phone numbers against StandInServer.
 * open() stores the phone through SPUtil and starts BusAccountActivity; the tests then wait for
 * its loaded balance or register state. The activity's static sParamsBean and sRecordList are
 * cleared before each test, because the first test waits for the load to fill them.
 */
package talrivik.com.rzcard.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J8: the virtual card account screen, as the logged-in user opens it. */
@RunWith(RobolectricTestRunner.class)
public class BusAccountTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        // These fields are static, so a value left by an earlier test would satisfy the wait at
        // once.
        BusAccountActivity.sParamsBean = null;
        BusAccountActivity.sRecordList = null;
    }

    public static Activity open(String phone) {
        SPUtil.getInstance().setPhoneNum(phone);
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BusAccountActivity.class));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void approvedAccountShowsBalanceCardButtonsAndCaches() {
        final Activity account = open("13800000001");
        // The wait covers the balance text and both caches, so none of the assertions below runs
        // before its data has arrived.
        AppHost.waitUntil(() -> "50.0".equals(text(account, R.id.virtual_balance_tv))
                && BusAccountActivity.sParamsBean != null && BusAccountActivity.sRecordList != null, 10000);

        assertEquals("卡面号：8800000001", text(account, R.id.virtual_cardid_tv));
        assertEquals("手机号：13800000001", text(account, R.id.account_num));
        assertEquals(View.VISIBLE, shown(account, R.id.vr_recharge_btn));
        assertEquals(View.VISIBLE, shown(account, R.id.logout_btn));
        assertEquals(View.VISIBLE, shown(account, R.id.vr_changeNum_btn));
        assertEquals(View.GONE, shown(account, R.id.vr_regist_btn));
        // The card face number is also stored through SPUtil as the virtual account id.
        assertEquals("8800000001", SPUtil.getInstance().getVAccountId());
        // 9008 code lists and 9012 sites
        assertEquals("学生卡", BusAccountActivity.sParamsBean.findCardType("02"));
        assertEquals("2", BusAccountActivity.sParamsBean.findfee());
        assertEquals(4, BusAccountActivity.sRecordList.size());
        assertEquals("城区客服中心", BusAccountActivity.sRecordList.get(0).getShed_name());

        // the real-name row: 9011 finds 张三's cards
        account.findViewById(R.id.real_card_rl).performClick();
        assertEquals(EntityAccountActivity.class, AppHost.follow(account).getClass());
    }

    @Test
    public void noAccountOrPendingReviewShowsRegisterState() {
        // Both numbers must produce the same register state: the register button shown, the
        // account buttons hidden and dash placeholders.
        for (String phone : new String[]{"13800000003", "13800000002"}) { // 23, 25
            final Activity account = open(phone);
            AppHost.waitUntil(() -> shown(account, R.id.vr_regist_btn) == View.VISIBLE, 10000);
            assertEquals(View.GONE, shown(account, R.id.vr_recharge_btn));
            assertEquals(View.GONE, shown(account, R.id.logout_btn));
            // The change-number button is INVISIBLE, not GONE, so it still takes up its space in
            // the layout.
            assertEquals(View.INVISIBLE, shown(account, R.id.vr_changeNum_btn));
            assertEquals("- -", text(account, R.id.virtual_balance_tv));
            assertEquals("卡面号:- -", text(account, R.id.virtual_cardid_tv));
        }

        // 王五 has no real-name card: a toast, no screen
        Activity account = open("13800000003");
        account.findViewById(R.id.real_card_rl).performClick();
        // The toast follows a server query, so it is waited for rather than read at once.
        AppHost.waitUntil(() -> ShadowToast.showedToast("未查询到实体卡，请先实名认证"), 10000);
        assertNull(shadowOf(account).getNextStartedActivity());
    }
}
