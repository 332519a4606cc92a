/*
 * Exercises the real-name card load over NFC against StandInServer and SimulatedCard.
 * NfcBalanceActivity reads the tapped card and validates the amount. NfcTransferActivity then
 * writes the load to the card once it is tapped again, and the account is debited. Taps arrive as
 * new TECH_DISCOVERED intents through NfcPhone.tap, and started screens are built by
 * NfcPhone.follow from the starting activity's next intent. The refusal tests check that card
 * balances and records stay unchanged and that no screen is started.
 */
package talrivik.com.rzcard.nfc.entitycard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import standin.card.ShadowCardIsoDep;
import standin.card.SimulatedCard;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.account.EntityAccountActivity;
import talrivik.com.rzcard.nfc.NfcPhone;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talrivik.com.rzcard.nfc.NfcPhone.TAG_PLAIN;
import static talrivik.com.rzcard.nfc.NfcPhone.TAG_REAL_NAME;
import static talrivik.com.rzcard.nfc.NfcPhone.text;

/** J17: a real-name card read and loaded from the real-name account over NFC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardIsoDep.class)
public class NfcTransferTest {

    @Before
    public void setUp() throws Exception {
        // Cleared first, so a dialog left by an earlier test is not cancelled on a torn-down
        // window when the first tag arrives.
        NfcPhone.forgetLastDialog();
        StandInServer.start();
        StandInServer.reset();
        // The stored phone picks the logged-in account that the load debits.
        SPUtil.getInstance().setPhoneNum("13800000001");
    }

    /** The intent EntityAccountActivity's row builds: account balance in cents and the row's card. */
    private static ActivityController<NfcBalanceActivity> balanceScreen() {
        // 10000 cents is the 100.0 shown as the account balance, and it is the ceiling the amount
        // checks use.
        Intent row = new Intent(RuntimeEnvironment.getApplication(), NfcBalanceActivity.class)
                .putExtra(NfcBalanceActivity.CARD_BALANCE, 10000)
                .putExtra(NfcBalanceActivity.CARD_FACE_NUM, "34093401110");
        return Robolectric.buildActivity(NfcBalanceActivity.class, row).setup();
    }

    @Test
    public void loadMovesMoneyFromTheAccountOntoTheCard() throws Exception {
        SimulatedCard card = SimulatedCard.register(TAG_REAL_NAME, 1234);
        // NFC is switched on before the screen is created, since the screen looks the adapter up
        // at that point.
        NfcPhone.nfc(true);
        ActivityController<NfcBalanceActivity> balance = balanceScreen();
        NfcBalanceActivity screen = balance.get();
        assertEquals("账户余额:100.0元", text(screen, R.id.entity_blc_tv));

        NfcPhone.tap(balance, TAG_REAL_NAME);
        assertEquals("34093401110", text(screen, R.id.nfc_card_num));
        // The card's 1234 cents read as 12.34, and the face number matches the one the row passed
        // in.
        assertEquals("12.34", text(screen, R.id.nfc_card_balance));
        ((EditText) screen.findViewById(R.id.transfer_amount_tv)).setText("19.99");
        screen.findViewById(R.id.transfer_recharge_btn).performClick();

        final ActivityController<NfcTransferActivity> transfer = NfcPhone.follow(screen, NfcTransferActivity.class);
        // The balance screen finishes as it hands over to the transfer screen.
        assertTrue(screen.isFinishing());
        // A second tap, this time on the transfer screen, starts the load; the test then waits for
        // that screen to finish.
        NfcPhone.tap(transfer, TAG_REAL_NAME);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return transfer.get().isFinishing();
            }
        }, 10000);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // 3233 cents: the 1234 already on the card plus the 1999 loaded.
        assertEquals(1234 + 1999, card.getBalance());
        // the record written to the card: counter 2, overdraft 3, amount 4, type 1, terminal 6,
        // time 7, new balance 4, TAC 4
        byte[] record = card.getRecords().get(0);
        // The offsets follow the layout above: 2 + 3 = 5 for the amount, and 5 + 4 + 1 + 6 + 7 =
        // 23 for the new balance. Both values are four-byte big-endian.
        assertEquals(1999, ByteBuffer.wrap(record, 5, 4).getInt());
        assertEquals(1234 + 1999, ByteBuffer.wrap(record, 23, 4).getInt());

        final Activity account = AppHost.start(new Intent(screen, EntityAccountActivity.class));
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 100.00 minus 19.99 leaves 80.01 on the real-name account.
                return AppHost.visibleTexts(account).contains("实名制账户余额：￥80.01");
            }
        }, 10000);
    }

    @Test
    public void withNfcOffOrWithoutNfcTheButtonIsDisabled() {
        // With NFC off, the screen warns and disables the load button.
        NfcPhone.nfc(false);
        NfcBalanceActivity nfcOff = balanceScreen().get();
        assertEquals("请先在系统设置中打开NFC功能", ShadowToast.getTextOfLatestToast());
        assertFalse(nfcOff.findViewById(R.id.transfer_recharge_btn).isEnabled());

        // The hardware flag is set before the second screen is built, so that screen reports no
        // NFC at all rather than NFC switched off.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        NfcBalanceActivity noNfc = balanceScreen().get();
        assertEquals("您的手机不支持NFC功能", ShadowToast.getTextOfLatestToast());
        assertFalse(noNfc.findViewById(R.id.transfer_recharge_btn).isEnabled());
    }

    @Test
    public void badAmountsAndAnotherCardAreRefused() {
        SimulatedCard.register(TAG_REAL_NAME, 1234);
        SimulatedCard.register(TAG_PLAIN, 0);
        NfcPhone.nfc(true);
        ActivityController<NfcBalanceActivity> balance = balanceScreen();
        NfcBalanceActivity screen = balance.get();
        EditText amount = (EditText) screen.findViewById(R.id.transfer_amount_tv);
        TextView button = (TextView) screen.findViewById(R.id.transfer_recharge_btn);

        // The checks run in order: a card must be read before any amount is looked at.
        assertEquals("请先读取卡内信息", AppHost.clickForToast(button));
        NfcPhone.tap(balance, TAG_REAL_NAME);
        assertEquals("请输入圈存金额", AppHost.clickForToast(button));
        amount.setText(".");
        assertEquals("金额无法识别，请输入正确的圈存金额", AppHost.clickForToast(button));
        amount.setText("0");
        assertEquals("圈存金额不能为0", AppHost.clickForToast(button));
        // One cent over the 100.00 account balance.
        amount.setText("100.01");
        assertEquals("圈存金额不能超过实体卡账户余额", AppHost.clickForToast(button));
        amount.setText("1.234");
        // A third decimal is trimmed as it is typed, leaving two.
        assertEquals("1.23", amount.getText().toString());

        // The plain card reads as 84093401160, not the 34093401110 the screen was opened for, so a
        // dialog names the expected card.
        NfcPhone.tap(balance, TAG_PLAIN);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("卡号不一致,请对您卡号为34093401110的卡进行圈存",
                ((TextView) dialog.findViewById(R.id.info)).getText().toString());
        dialog.findViewById(R.id.comfirm_btn).performClick();
        assertFalse(dialog.isShowing());
        // Confirming closes the dialog without starting the transfer screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void loadStopsOnLowBalancePendingOrRefusedAccountOrAnotherCard() {
        SimulatedCard card = SimulatedCard.register(TAG_REAL_NAME, 500);
        SimulatedCard other = SimulatedCard.register(TAG_PLAIN, 500);
        NfcPhone.nfc(true);
        // A bare activity serves only as the starting context whose next started intent follow
        // reads.
        Activity entry = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row holds the logged-in phone, which selects the account StandInServer answers
        // with, and the toast expected for that refusal.
        String[][] cases = {
                {"13800000002", "账户余额不足，无法圈存"},
                {"13800000071", "卡片正在审核，无法圈存"},
                {"13800000072", "卡片审核被拒，无法圈存"},
                {"13800000001", "卡号不一致,请对您卡号为34093401110的卡片进行圈存"}};
        for (String[] c : cases) {
            SPUtil.getInstance().setPhoneNum(c[0]);
            NfcTransferActivity.actionStart(entry, 1000, "34093401110");
            ActivityController<NfcTransferActivity> transfer = NfcPhone.follow(entry, NfcTransferActivity.class);
            // Only the last case taps the plain card, to test a card mismatch on the account used
            // for the successful load above.
            NfcPhone.tap(transfer, c[0].equals("13800000001") ? TAG_PLAIN : TAG_REAL_NAME);
            AppHost.waitForToast(c[1]);
            // A refusal leaves the transfer screen open.
            assertFalse(transfer.get().isFinishing());
        }
        // Across all four refusals, neither card's balance changed and no record was written.
        assertEquals(500, card.getBalance());
        assertEquals(500, other.getBalance());
        assertTrue(card.getRecords().isEmpty());
    }
}
