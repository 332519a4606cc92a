/*
 * Follows the stored user 13800000001 from BusAccountActivity's real-name row into
 * EntityAccountActivity and checks its card list against StandInServer. It covers card types and
 * states, what the top-up, transfer and row clicks start, and the add and audit buttons. row()
 * searches only the RecyclerView's current children, so the 1200dp screen height leaves room for
 * all card rows to be laid out at once. The static sParamsBean fields of three activities are
 * cleared first so each run loads its own.
 */
package talrivik.com.rzcard.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardCommonActivity;
import talrivik.com.rzcard.nfc.entitycard.NfcBalanceActivity;
import talrivik.com.rzcard.record.RecordActivity;
import talrivik.com.rzcard.register.ApproveMainActivity;
import talrivik.com.rzcard.register.CardRegisterActivity;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the real-name card account, its rows and what each row and button opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EntityAccountTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        SPUtil.getInstance().setPhoneNum("13800000001");
        BusAccountActivity.sParamsBean = null;
        ApproveMainActivity.sParamsBean = null;
        RecordActivity.sParamsBean = null;
    }

    @Test
    public void cardsWithTypesAndStatesLeadToTopUpTransferRecordsAddAndAudit() {
        Activity bus = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BusAccountActivity.class));
        // The account's caches must be filled before the real-name row is clicked.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BusAccountActivity.sParamsBean != null && BusAccountActivity.sRecordList != null;
            }
        }, 10000);
        bus.findViewById(R.id.real_card_rl).performClick();
        final EntityAccountActivity entity = (EntityAccountActivity) AppHost.follow(bus);
        // The wait ends once a card number text is shown, meaning the card list has been filled.
        AppHost.waitForText(entity, "卡号:54093401130");
        // the header spans the list, so the balance band and both buttons read whole
        assertEquals(entity.findViewById(R.id.recyclerView).getWidth(), entity.findViewById(R.id.entity_balance_tv).getWidth());
        assertTrue(AppHost.visibleTexts(entity).contains("实体卡(3张)"));
        assertTrue(AppHost.visibleTexts(entity).contains("实名制账户余额：￥100.0"));
        View normal = row(entity, "卡号:34093401110");
        assertRow(normal, "学生卡", "正常");
        assertRow(row(entity, "卡号:44093401120"), "普通卡", "已挂失");
        assertRow(row(entity, "卡号:54093401130"), "老年卡", "线上挂失待审核");

        normal.findViewById(R.id.recharge_real_btn).performClick();
        Intent recharge = shadowOf(entity).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("34093401110", recharge.getStringExtra("card_num"));
        // The top-up intent carries the card number and the account balance as the text 100.0.
        assertEquals("100.0", recharge.getStringExtra("card_balance"));

        row(entity, "卡号:44093401120").findViewById(R.id.transference_btn).performClick();
        // A card whose state is lost (已挂失) gets a toast naming that state, and no activity starts.
        assertEquals("当前卡片状态:已挂失,无法圈存", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(entity).getNextStartedActivity());
        normal.findViewById(R.id.transference_btn).performClick();
        Intent transfer = shadowOf(entity).getNextStartedActivity();
        assertEquals(NfcBalanceActivity.class.getName(), transfer.getComponent().getClassName());
        // Here the balance goes as the int 10000, while the top-up intent carried the text 100.0
        // for the same account.
        assertEquals(10000, transfer.getIntExtra(NfcBalanceActivity.CARD_BALANCE, -1));
        assertEquals("34093401110", transfer.getStringExtra(NfcBalanceActivity.CARD_FACE_NUM));

        // Clicking the card's own row opens its load records. The wait and the checks below read
        // the order number and place text fields.
        normal.findViewById(R.id.real_card_item_ll).performClick();
        Activity loads = AppHost.follow(entity);
        AppHost.waitForText(loads, "\u8ba2\u5355\u53f7:L20240001");
        assertTrue(AppHost.visibleTexts(loads).contains("\u5145\u503c\u5708\u5b58\u8bb0\u5f55"));
        RecyclerView loadList = (RecyclerView) loads.findViewById(R.id.recyclerView);
        // Children are read by position: the order number from child 0 and the place from child 1.
        assertEquals("\u8ba2\u5355\u53f7:L20240002", text(loadList.getChildAt(0), R.id.order_num_recode_tv));
        assertEquals("\u5730\u70b9:" + "汽车站圈存机", text(loadList.getChildAt(1), R.id.transfer_pos_tv));

        entity.findViewById(R.id.add_real_btn).performClick();
        // The add button's target is checked only by a title text it shows.
        AppHost.waitForText(AppHost.follow(entity), "实体卡实名认证");

        entity.findViewById(R.id.query_real_btn).performClick();
        Activity audit = AppHost.follow(entity);
        assertTrue(audit instanceof CardCommonActivity);
        EditText tel = (EditText) audit.findViewById(R.id.tel_query_et);
        // The phone field starts filled with the stored number, so it must be cleared to reach the
        // first toast.
        assertEquals("13800000001", tel.getText().toString());
        tel.setText("");
        // The fields are checked in order: phone, ID number, card number. Filling one field moves
        // the toast on to the next missing one.
        expectToast(audit, "请输入手机号");
        tel.setText("13800000001");
        expectToast(audit, "请输入身份证号");
        ((EditText) audit.findViewById(R.id.id_card_query_et)).setText("110101198503120025");
        expectToast(audit, "请输入卡卡面号");
        ((EditText) audit.findViewById(R.id.card_num_query_et)).setText("44093401120");
        audit.findViewById(R.id.query_progress_btn).performClick();
        // With all three fields filled, the query goes to the server, so its answer toast is
        // waited for.
        AppHost.waitForToast("审核已通过！");
    }

    private static void assertRow(View row, String type, String state) {
        assertEquals(type, text(row, R.id.real_card_type));
        assertEquals(state, text(row, R.id.card_status_tv));
    }

    /** Clicks the audit query and checks the toast it shows at once. */
    private static void expectToast(Activity audit, String toast) {
        audit.findViewById(R.id.query_progress_btn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The card row whose number reads so. */
    private static View row(Activity activity, String card) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView id = (TextView) list.getChildAt(i).findViewById(R.id.real_card_id);
            // contentEquals compares with the CharSequence as it is. Children without a
            // real_card_id view are skipped.
            if (id != null && card.contentEquals(id.getText())) {
                return list.getChildAt(i);
            }
        }
        // A card that is not among the laid-out children fails the test with its number in the
        // message.
        throw new AssertionError("no row " + card);
    }
}
