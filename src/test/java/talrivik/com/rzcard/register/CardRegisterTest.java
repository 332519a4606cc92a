/*
 * Drives a Robolectric run in which a user with no virtual card registers one from
 * BusAccountActivity and then sees the card on the account screen. Before each test, setUp starts
 * and resets StandInServer and stores the phone number in SPUtil, so the account screen loads for
 * that phone. The test goes in a fixed order: it requests the SMS code, tries a wrong code and
 * then a wrong name, submits the right data, and resumes the account screen. The
 * ActivityController is kept so that pause and resume act on the same account instance.
 */
package talrivik.com.rzcard.register;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.account.BusAccountActivity;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talrivik.com.rzcard.account.BusAccountTest.text;
import static talrivik.com.rzcard.account.RechargeTest.next;

/** J9: 王五, who has no virtual card, registers one from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class CardRegisterTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        SPUtil.getInstance().setPhoneNum("13800000003");
    }

    /**
     * Fills the three registration fields and presses submit. The caller reads the outcome from
     * the latest toast or from the page state.
     */
    private static void type(Activity a, String name, String id, String code) {
        ((TextView) a.findViewById(R.id.name_reg_et)).setText(name);
        ((TextView) a.findViewById(R.id.id_card_reg_et)).setText(id);
        ((TextView) a.findViewById(R.id.vrf_code_et)).setText(code);
        a.findViewById(R.id.submit_audit_btn).performClick();
    }

    @Test
    public void registrationWithCodeAndIdentityOpensTheApprovedCard() {
        ActivityController<BusAccountActivity> controller = Robolectric.buildActivity(BusAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BusAccountActivity.class)).setup();
        final Activity account = controller.get();
        AppHost.waitUntil(() -> account.findViewById(R.id.vr_regist_btn).getVisibility() == View.VISIBLE, 10000);
        // The click starts an Intent; next(account) reads it, and AppHost.start opens it as the
        // register page.
        account.findViewById(R.id.vr_regist_btn).performClick();
        final Activity register = AppHost.start(next(account));

        // 1019: the code, and the button counts down
        final Button getCode = (Button) register.findViewById(R.id.get_vef_btn);
        getCode.performClick();
        AppHost.waitUntil(() -> getCode.getText().toString().endsWith("秒后重新获取"), 10000);
        assertFalse(getCode.isEnabled());
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // The code is read from StandInServer only after sending, so it is the one issued to this
        // phone.
        String code = StandInServer.smsCode("13800000003");

        // a wrong code is refused on the phone, a wrong name by the identity check
        type(register, "王五", "110101197811200049", code.equals("000000") ? "111111" : "000000");
        assertEquals("输入的验证码不符", ShadowToast.getTextOfLatestToast());
        type(register, "王六", "110101197811200049", code);
        // This refusal comes later than the click, so the test waits for the toast rather than
        // reading the latest one.
        AppHost.waitUntil(() -> ShadowToast.showedToast("信息不匹配,提交失败"), 10000);

        // identity passes, 1001 opens the card
        type(register, "王五", "110101197811200049", code);
        AppHost.waitUntil(() -> register.isFinishing(), 10000);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // back on the account screen 9000 finds the approved card
        controller.pause().resume();
        AppHost.waitUntil(() -> "0.0".equals(text(account, R.id.virtual_balance_tv)), 10000);
        // The card number shown is 88 followed by eight digits, ten digits in all.
        assertTrue(text(account, R.id.virtual_cardid_tv).matches("卡面号：88\\d{8}"));
        assertEquals(View.GONE, account.findViewById(R.id.vr_regist_btn).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.vr_recharge_btn).getVisibility());
        // With a zero balance the refund button answers with a toast and opens nothing.
        account.findViewById(R.id.logout_btn).performClick();
        assertEquals("金额为0，无法退款", ShadowToast.getTextOfLatestToast());
        // the countdown's Timer outlives the page: stop it, so that it posts into no later test
        ((CardRegisterActivity) register).smsSendReloadTimer.cancel();
    }
}
