package talrivik.com.rzcard.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;
import talrivik.com.buscard.wxapi.WXPayEntryActivity;
import talrivik.com.rzcard.record.TransPostionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talrivik.com.rzcard.account.BusAccountTest.open;
import static talrivik.com.rzcard.account.BusAccountTest.text;

/** J10: top-up of the virtual account and of a real-name card, from the account screens. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /** A paid Alipay answer, set among the tests only. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo, boolean isShowPayLoading) {
            return "resultStatus={9000};memo={处理成功};result={{\"code\":\"10000\"}}";
        }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
    }

    /** Waits for the next activity {@code from} starts and gives its intent. */
    public static Intent next(final Activity from) {
        final Intent[] next = new Intent[1];
        AppHost.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    /** Opens 张三's account screen and its top-up page once the balance is there. */
    private static ActivityController<RechargeActivity> virtualTopUp() {
        final Activity account = open("13800000001");
        AppHost.waitUntil(() -> "50.0".equals(text(account, R.id.virtual_balance_tv)), 10000);
        account.findViewById(R.id.vr_recharge_btn).performClick();
        return Robolectric.buildActivity(RechargeActivity.class, next(account)).setup();
    }

    @Test
    public void unpaidAlipayAndWeChatLeaveThePayButtonUsable() {
        ActivityController<RechargeActivity> controller = virtualTopUp();
        RechargeActivity recharge = controller.get();
        assertEquals("50.0", text(recharge, R.id.balance_tv));
        recharge.findViewById(R.id.money_30_rb).performClick();

        // Alipay (the default) answers unpaid, twice: the button works again after a failure
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            recharge.findViewById(R.id.recharge_btn).performClick();
            AppHost.waitUntil(() -> ShadowToast.showedToast("充值失败！支付未完成"), 10000);
        }

        // WeChat: the answer comes back through WXPayEntryActivity and the singleTop intent
        recharge.findViewById(R.id.balance_wxpay_ll).performClick();
        for (int i = 0; i < 2; i++) {
            recharge.findViewById(R.id.recharge_btn).performClick();
            Intent wx = next(recharge);
            assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
            // while the payment is open the amount stays as chosen
            recharge.findViewById(R.id.money_50_rb).performClick();
            assertTrue(((RadioButton) recharge.findViewById(R.id.money_30_rb)).isChecked());
            assertFalse(((RadioButton) recharge.findViewById(R.id.money_50_rb)).isChecked());

            Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
            assertTrue(entry.isFinishing());
            Intent back = next(entry);
            assertEquals(RechargeActivity.class.getName(), back.getComponent().getClassName());
            assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            // singleTask: the page that asked gets the answer, though the entry page is on top
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, back.resolveActivityInfo(entry.getPackageManager(), 0).launchMode);
            controller.newIntent(back);
        }
        assertEquals("50.0", text(recharge, R.id.balance_tv));
    }

    @Test
    public void aPaidAnswerReachesThePageRebuiltAfterItsProcessDied() throws Exception {
        ActivityController<RechargeActivity> controller = virtualTopUp();
        RechargeActivity recharge = controller.get();
        recharge.findViewById(R.id.money_30_rb).performClick();
        recharge.findViewById(R.id.balance_wxpay_ll).performClick();
        recharge.findViewById(R.id.recharge_btn).performClick();
        next(recharge); // the order is made and WeChat is open

        // the system keeps the page's state, the process dies and its static fields start empty
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        Field type = RechargeActivity.class.getDeclaredField("sRcgType");
        type.setAccessible(true);
        type.set(null, "");
        ActivityController<RechargeActivity> again = Robolectric.buildActivity(RechargeActivity.class,
                recharge.getIntent()).setup(state);
        final RechargeActivity rebuilt = again.get();

        // WeChat answers paid (set here, among the tests): 1002 credits the 30 yuan
        RechargeActivity.actionSingleTop(rebuilt, true);
        again.newIntent(next(rebuilt));
        AppHost.waitUntil(() -> "80.0".equals(text(rebuilt, R.id.balance_tv)), 10000);
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void paidAlipayCreditsOnceAndShowsTheNewBalance() {
        // virtual: 30 yuan, confirm, 1002, new balance here and on the account screen
        RechargeActivity recharge = virtualTopUp().get();
        recharge.findViewById(R.id.money_30_rb).performClick();
        recharge.findViewById(R.id.recharge_btn).performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.info) != null, 10000);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("充值成功！", ((TextView) done.findViewById(R.id.info)).getText().toString());
        done.findViewById(R.id.comfirm_btn).performClick();
        AppHost.waitUntil(() -> "80.0".equals(text(recharge, R.id.balance_tv)), 10000);
        final Activity account = open("13800000001");
        AppHost.waitUntil(() -> "80.0".equals(text(account, R.id.virtual_balance_tv)), 10000);

        // real-name: the card row's top-up, 1005, new balance, then the load sites dialog
        account.findViewById(R.id.real_card_rl).performClick();
        Activity entity = AppHost.follow(account);
        final RecyclerView rows = (RecyclerView) entity.findViewById(R.id.recyclerView);
        AppHost.waitUntil(() -> rows.getChildCount() > 1, 10000);
        rows.getChildAt(1).findViewById(R.id.recharge_real_btn).performClick();
        final Activity card = AppHost.follow(entity);
        assertEquals("100.0", text(card, R.id.balance_tv));
        card.findViewById(R.id.recharge_btn).performClick();
        AppHost.waitUntil(() -> "110.0".equals(text(card, R.id.balance_tv)), 10000);
        assertTrue(ShadowToast.showedToast("充值成功！"));
        Dialog sites = ShadowDialog.getLatestDialog();
        assertEquals("充值成功，您可到附近的圈存机进行圈存，是否查看圈存机地点",
                ((TextView) sites.findViewById(R.id.alert_content)).getText().toString());
        sites.findViewById(R.id.comfirm_btn).performClick();
        Activity loadSites = AppHost.follow(card);
        assertTrue(loadSites instanceof TransPostionActivity);
        // the load machines of 9012, not every site
        AppHost.waitForText(loadSites, "汽车站圈存机");
        assertEquals(2, ((RecyclerView) loadSites.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
