/*
 * Drives the phone-number change end to end against StandInServer. It opens the virtual account
 * for 13800000001 and walks the change page through its field checks, the verification code and
 * the identity check. It then logs in with the new number and reopens the account screen. The
 * helpers reset the toast shadow before each click, so a checked message comes from that click.
 * Every server-backed step is awaited with AppHost.waitUntil, because answers arrive after the
 * click returns.
 */
package talrivik.com.rzcard.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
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
import talrivik.com.rzcard.base.CardCommonActivity;
import talrivik.com.rzcard.register.LoginFragment;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static talrivik.com.rzcard.account.BusAccountTest.open;
import static talrivik.com.rzcard.account.BusAccountTest.text;

/** J12: 张三 moves his account to his new phone 13900000001, then logs in with it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneChangeTest {

    @Before
    public void setUp() {
        // Start, then reset, so the account data this test moves begins free of changes made by
        // any earlier test.
        StandInServer.start();
        StandInServer.reset();
    }

    /**
     * A null toast skips the check. It is used for clicks whose message comes only once a server
     * answer arrives, and that message is awaited afterwards.
     */
    private static void click(Activity a, int id, String toast) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void phoneChangeClearsTheLoginAndTheNewPhoneLogsIn() {
        final Activity account = open("13800000001");
        // The change button becomes visible only after the account has loaded, so a click made
        // earlier would not reach the change page.
        AppHost.waitUntil(() -> account.findViewById(R.id.vr_changeNum_btn).getVisibility() == View.VISIBLE, 10000);
        account.findViewById(R.id.vr_changeNum_btn).performClick();
        final Activity change = AppHost.follow(account);
        // The change page arrives prefilled with the current phone and the identity number; only
        // the name, the new phone and the code are typed.
        assertEquals("13800000001", text(change, R.id.old_phone_num_et));
        assertEquals("110101198503120025", text(change, R.id.id_change_num_et));

        // checks before the code is sent, then 1021 to the new phone with the countdown
        click(change, R.id.get_vef_btn, "请输入真实姓名");
        // The name is checked before the new phone, so the next click now reports the missing
        // phone instead.
        type(change, R.id.name_chang_num_et, "张三");
        click(change, R.id.get_vef_btn, "请输入新手机号");
        type(change, R.id.new_phone_num_et, "13900000001");
        final Button getCode = (Button) change.findViewById(R.id.get_vef_btn);
        click(change, R.id.get_vef_btn, null);
        // Sending the code is awaited through the button's countdown text, and the button stays
        // disabled while the countdown runs.
        AppHost.waitUntil(() -> getCode.getText().toString().endsWith("秒后重新获取"), 10000);
        assertFalse(getCode.isEnabled());
        click(change, R.id.change_num_btn, "请输入验证码");
        // The code is whatever StandInServer issued to the new number, so it is read back rather
        // than written into the test.
        type(change, R.id.vrf_code_et, StandInServer.smsCode("13900000001"));

        // the identity check refuses another name, then passes; 1013 moves the account
        type(change, R.id.name_chang_num_et, "张四");
        click(change, R.id.change_num_btn, null);
        // The mismatch arrives asynchronously, so the test waits for that toast among all shown
        // toasts rather than checking only the latest one.
        AppHost.waitUntil(() -> ShadowToast.showedToast("信息不匹配,提交失败"), 10000);
        type(change, R.id.name_chang_num_et, "张三");
        click(change, R.id.change_num_btn, null);
        AppHost.waitUntil(() -> change.isFinishing(), 10000);
        assertEquals("手机号修改成功,请用新号进行登录", ShadowToast.getTextOfLatestToast());
        // The change empties both stored login values, so the app holds no logged-in phone or
        // virtual account until the next login.
        assertEquals("", SPUtil.getInstance().getPhoneNum());
        assertEquals("", SPUtil.getInstance().getVAccountId());

        // the new phone logs in (1015) and finds the account
        CardCommonActivity.callIntent(change, LoginFragment.class);
        final Activity login = AppHost.follow(change);
        AppHost.waitUntil(() -> login.findViewById(R.id.userNameText) != null, 10000);
        type(login, R.id.userNameText, "13900000001");
        type(login, R.id.passwdText, "111111");
        click(login, R.id.bnLogin, null);
        AppHost.waitUntil(() -> login.isFinishing(), 10000);
        assertEquals("13900000001", SPUtil.getInstance().getPhoneNum());
        final Activity moved = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), BusAccountActivity.class));
        // A balance of 50.0, the same as the old number showed, shows that the account itself
        // moved to the new phone.
        AppHost.waitUntil(() -> "50.0".equals(text(moved, R.id.virtual_balance_tv)), 10000);
        // the countdown's Timer outlives the page: stop it, so that it posts into no later test
        ((VrPhoneChangeActivity) change).smsSendReloadTimer.cancel();
    }
}
