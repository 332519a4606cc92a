/*
 * Runs the NFC top-up flow through its screens under Robolectric, with cards registered by tag
 * through SimulatedCard and requests answered by StandInServer. The first case reads a card, pays
 * through the ShadowPaidPayTask shadow of PayTask, then loads the paid amount after a second tap
 * on the finish screen. Along the way it checks the back key before, during and after the load.
 * The second case checks the refusals: no card read yet, a balance that would pass the limit, and
 * payments answered unpaid by Alipay and by WeChat. Each case relies on setUp for a fresh server
 * and the same stored phone number.
 */
package talrivik.com.rzcard.nfc.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import standin.card.ShadowCardIsoDep;
import standin.card.SimulatedCard;
import talrivik.com.buscard.R;
import talrivik.com.buscard.wxapi.WXPayEntryActivity;
import talrivik.com.rzcard.account.BusAccountActivity;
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

/** J18: a card that is not real-name topped up by a payment, then loaded over NFC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardIsoDep.class)
public class NfcRechargeTest {

    /**
     * Runs before each case, so both cases start from a restarted and reset StandInServer and from
     * one stored phone number.
     */
    @Before
    public void setUp() throws Exception {
        NfcPhone.forgetLastDialog();
        StandInServer.start();
        StandInServer.reset();
        SPUtil.getInstance().setPhoneNum("13800000001");
    }

    /**
     * instrumentedPackages makes Robolectric instrument the Alipay SDK, so the shadow can take
     * over PayTask.pay for this case only; it returns a fixed result string wrapped around the
     * order info.
     */
    @Test
    @Config(shadows = {ShadowCardIsoDep.class, ShadowPaidPayTask.class}, instrumentedPackages = "com.alipay.sdk")
    public void paidTopUpIsLoadedOntoTheSameCard() throws Exception {
        // Balances are in cents: 2000 is read back as "20.00" below. The second card is registered
        // only to show that tapping it loads nothing.
        final SimulatedCard card = SimulatedCard.register(TAG_PLAIN, 2000);
        SimulatedCard other = SimulatedCard.register(TAG_REAL_NAME, 0);
        NfcPhone.nfc(true);
        Activity bus = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BusAccountActivity.class));
        bus.findViewById(R.id.nfc_real_card_rl).performClick();
        // follow returns a controller rather than a bare activity, because the NFC taps below are
        // delivered through it.
        ActivityController<NfcRechargeActivity> recharge = NfcPhone.follow(bus, NfcRechargeActivity.class);
        NfcRechargeActivity screen = recharge.get();

        NfcPhone.tap(recharge, TAG_PLAIN);
        assertEquals("84093401160", text(screen, R.id.nfc_card_rg_num));
        assertEquals("20.00", text(screen, R.id.nfc_card_rg_balance));
        // The 50 choice is worth 5000 cents, which is why the load below is awaited as 2000 +
        // 5000.
        screen.findViewById(R.id.money_50_rb).performClick();
        screen.findViewById(R.id.recharge_rg_btn).performClick();
        // With PayTask shadowed, the pay click goes straight to the finish screen.
        ActivityController<NfcRechargeFinishActivity> finish = NfcPhone.follow(screen, NfcRechargeFinishActivity.class);
        assertEquals("付款成功,请重贴卡片完成充值", ShadowToast.getTextOfLatestToast());
        final NfcRechargeFinishActivity load = finish.get();

        // back before the card is loaded: asked to retry or quit; retry stays
        NfcPhone.back(load);
        // The back key opens a dialog; cancel_btn is the choice that keeps the screen, shown by
        // isFinishing staying false.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.alert_content)).getText().toString().startsWith("卡片尚未完成充值"));
        ask.findViewById(R.id.cancel_btn).performClick();
        assertFalse(load.isFinishing());

        // A tap with the wrong card is refused with a toast that names the card that was paid for,
        // and the other card's balance stays 0.
        NfcPhone.tap(finish, TAG_REAL_NAME);
        assertEquals("卡号不一致,请对您卡号为84093401160的卡片进行充值", ShadowToast.getTextOfLatestToast());
        assertEquals(0, other.getBalance());

        NfcPhone.tap(finish, TAG_PLAIN);
        // Polls until the card holds 7000 cents (20.00 + 50.00), which means the load has been
        // written to the card.
        NfcPhone.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.getBalance() == 2000 + 5000;
            }
        });
        // back while the load is being recorded (1011): refused
        NfcPhone.back(load);
        assertEquals("正在充值中，请勿返回", ShadowToast.getTextOfLatestToast());
        assertFalse(load.isFinishing());
        // The screen closes by itself once recording is done; only then is the success toast
        // checked.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return load.isFinishing();
            }
        }, 10000);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // back after success: no question, no refusal
        NfcPhone.back(load);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Asks the server for the card's records under code 9010; the record field holds a JSON
        // array as a string. Exactly one 5000 entry, and one record on the card, show that the
        // cancel and the wrong-card tap caused no second load.
        JSONArray loads = JSON.parseArray(NfcPhone.ask(9010, "Card_FaceNumber", "84093401160").getString("record"));
        assertEquals(1, loads.size());
        assertEquals(5000, loads.getJSONObject(0).getIntValue("Trans_amount"));
        assertEquals(1, card.getRecords().size());
    }

    /**
     * No PayTask shadow here, so Alipay answers unpaid, and the screen is built directly instead
     * of from the account screen.
     */
    @Test
    public void cardNearTheLimitAndUnpaidOrdersAreNotLoaded() {
        // 97000 cents is 970.00; with the amount chosen by default, the pay click is refused for
        // passing the limit.
        SimulatedCard card = SimulatedCard.register(TAG_PLAIN, 97000);
        NfcPhone.nfc(true);
        ActivityController<NfcRechargeActivity> recharge = Robolectric.buildActivity(NfcRechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NfcRechargeActivity.class)).setup();
        NfcRechargeActivity screen = recharge.get();
        View pay = screen.findViewById(R.id.recharge_rg_btn);

        assertEquals("请先读取卡片信息", AppHost.clickForToast(pay));
        NfcPhone.tap(recharge, TAG_PLAIN); // 970.00 + 30 reaches 1000
        assertEquals("充值之后卡内金额将大于1000元，无法充值", AppHost.clickForToast(pay));

        // Registering the tag again replaces the card: 960.00 plus that amount stays under 1000,
        // so the pay click now gets as far as the payment.
        card = SimulatedCard.register(TAG_PLAIN, 96000);
        NfcPhone.tap(recharge, TAG_PLAIN);
        // Alipay answers unpaid; the pay button works again after each failure
        assertEquals("充值失败！支付未完成", AppHost.clickForToast(pay));
        assertEquals("充值失败！支付未完成", AppHost.clickForToast(pay));
        // WeChat answers unpaid through WXPayEntryActivity, which hands the result back
        screen.findViewById(R.id.balance_wxpay_ll).performClick();
        // Two rounds show that the WeChat path, like Alipay, lets the pay button work again after
        // an unpaid answer.
        for (int i = 0; i < 2; i++) {
            pay.performClick();
            Activity wx = AppHost.follow(screen);
            assertTrue(wx instanceof WXPayEntryActivity);
            Intent back = shadowOf(wx).getNextStartedActivity();
            // singleTask: the page that asked gets the answer, though the entry page is on top
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, back.resolveActivityInfo(wx.getPackageManager(), 0).launchMode);
            // newIntent hands the answer to the same NfcRechargeActivity instance, as the
            // singleTask launch mode does on a device.
            recharge.newIntent(back);
        }
        // No finish screen was started, the screen is still open and the balance is still 96000.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertEquals(96000, card.getBalance());
    }
}
