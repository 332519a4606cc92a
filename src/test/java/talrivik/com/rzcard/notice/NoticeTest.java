/*
 * Opens the notice list from the account screen and waits for the single notice StandInServer
 * serves. Tapping that row opens CardCommonActivity hosting NoticeDetailFragment, which must show
 * the same text. The open and text helpers are shared with BusAccountTest.
 */
package talrivik.com.rzcard.notice;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardCommonActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talrivik.com.rzcard.account.BusAccountTest.open;
import static talrivik.com.rzcard.account.BusAccountTest.text;

/** J20: the notice list from the account screen, and a notice's page. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * The expected text is compared in both the list row and the detail page.
     */
    private static final String NOTICE = "即日起扫码乘车每次2元，实名卡可在圈存机或手机NFC圈存。";

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
    }

    @Test
    public void noticeListShowsTheCurrentNoticeAndOpensIt() {
        Activity account = open("13800000001");
        account.findViewById(R.id.notice_btn).performClick();
        Activity notices = AppHost.follow(account);
        assertTrue(notices instanceof NoticeActivity);

        final RecyclerView list = (RecyclerView) notices.findViewById(R.id.recyclerView);
        // The list fills only after its request returns, so the check waits for exactly one row.
        AppHost.waitUntil(() -> list.getChildCount() == 1, 10000);
        assertEquals(NOTICE, ((TextView) list.getChildAt(0).findViewById(R.id.notice_con_tv)).getText().toString());

        list.getChildAt(0).findViewById(R.id.notice_item_con).performClick();
        final Activity detail = AppHost.follow(notices);
        assertTrue(detail instanceof CardCommonActivity);
        // The detail view is checked first because it appears only once the fragment has loaded
        // its content.
        AppHost.waitUntil(() -> detail.findViewById(R.id.notice_con_detail_tv) != null, 10000);
        assertTrue(detail.getFragmentManager().findFragmentById(R.id.card_common_content) instanceof NoticeDetailFragment);
        assertEquals(NOTICE, text(detail, R.id.notice_con_detail_tv));
    }
}
