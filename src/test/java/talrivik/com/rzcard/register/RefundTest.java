/*
 * Tests a refund application for the virtual account, starting from BusAccountActivity. The
 * account screen opens the refund page with the balance in the Intent. The refund page's required
 * fields are then emptied or filled one at a time, and the fee dialog is confirmed. After a
 * resume, the account screen refuses a second refund while the first is under review. The
 * controller is kept so that the same account instance can be paused and resumed.
 */
package talrivik.com.rzcard.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.account.BusAccountActivity;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talrivik.com.rzcard.account.BusAccountTest.text;
import static talrivik.com.rzcard.account.RechargeTest.next;

/** J11: a refund of the virtual account, applied for from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        SPUtil.getInstance().setPhoneNum("13800000001");
    }

    /**
     * Resets the recorded toasts first, so the assertion sees the toast from this click and not
     * one left over from an earlier step.
     */
    private static void submitExpecting(Activity refund, String toast) {
        ShadowToast.reset();
        refund.findViewById(R.id.logout_act_btn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refundIsCheckedQuotedAppliedAndThenRefusedAgain() {
        ActivityController<BusAccountActivity> controller = Robolectric.buildActivity(BusAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusAccountActivity.class)).setup();
        final Activity account = controller.get();
        AppHost.waitUntil(() -> "50.0".equals(text(account, R.id.virtual_balance_tv)), 10000);
        account.findViewById(R.id.logout_btn).performClick();
        Intent intent = next(account);
        // The balance extra is 5000 for the 50.0 on screen, a factor of 100.
        assertEquals(5000, intent.getIntExtra(LogoutActivity.BALANCE_EXT, -1));
        final Activity refund = AppHost.start(intent);

        // the empty fields, in order (the ID number comes filled in from the account)
        TextView id = (TextView) refund.findViewById(R.id.id_card_logout_et);
        assertEquals("110101198503120025", id.getText().toString());
        id.setText("");
        submitExpecting(refund, "请输入身份证号");
        id.setText("110101198503120025");
        submitExpecting(refund, "请输入姓名");
        ((TextView) refund.findViewById(R.id.name_logout_et)).setText("张三");
        submitExpecting(refund, "请输入退款账号");
        ((TextView) refund.findViewById(R.id.account_logout_et)).setText("zhangsan@example.com");
        // With every field filled, the click goes on to the fee query, so no toast is checked
        // here.
        refund.findViewById(R.id.logout_act_btn).performClick();

        // 9014: 2 % of 50.00 yuan
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_content) != null, 10000);
        Dialog fee = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) fee.findViewById(R.id.alert_content)).getText().toString().contains("会收取1.00元手续费"));
        // Confirming the fee sends the application, and the page finishes once it is accepted.
        fee.findViewById(R.id.comfirm_btn).performClick();

        // 9000, 9016
        AppHost.waitUntil(() -> refund.isFinishing(), 10000);
        assertTrue(ShadowToast.showedToast("申请退款成功,我们将会在3-7天工作日内将钱退回您的账户"));

        // back on the account screen the refund under review refuses a second one
        ((TextView) account.findViewById(R.id.virtual_balance_tv)).setText("");
        controller.pause().resume();
        AppHost.waitUntil(() -> "50.0".equals(text(account, R.id.virtual_balance_tv)), 10000);
        ShadowToast.reset();
        account.findViewById(R.id.logout_btn).performClick();
        assertEquals("已申请退款，正在审核中", ShadowToast.getTextOfLatestToast());
    }
}
