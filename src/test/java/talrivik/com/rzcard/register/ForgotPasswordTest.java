/*
 * Tests the forgot-password flow reached from the login page: the phone checks on the get-code
 * button, the countdown, the ordered checks on the update button, and a login with the new
 * password. The page field holds the activity found by following the login page's click, and the
 * type and waitForButton helpers act on it. The order of typing matters, because each check stops
 * the click before the next check runs.
 */
package talrivik.com.rzcard.register;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppHost.clickForToast;

/** J6: forgot password from the login page: the checks, the 1019 code with its countdown, 1020. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * The page under test, set in the test method and used by type.
     */
    private Activity page;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        SPUtil.getInstance().setPhoneNum("");
    }

    private void type(int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * Waits up to 5000 ms until the button's enabled state and its text both match. The pattern is
     * a regex, so plain text such as 59秒后获取 matches only itself.
     */
    private void waitForButton(final Button button, final String pattern, final boolean enabled) {
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled() == enabled && button.getText().toString().matches(pattern);
            }
        }, 5000);
    }

    @Test
    public void codeFromTheServiceResetsThePasswordAndTheNewOneLogsIn() {
        Activity login = LoginTest.loginPage();
        login.findViewById(R.id.bn_wjmm).performClick();
        page = AppHost.follow(login);
        assertTrue(page.getFragmentManager().findFragmentById(R.id.card_common_content) instanceof MySettingFragment);
        // Running the queued main-thread work here keeps that clearing from wiping text typed
        // below.
        shadowOf(Looper.getMainLooper()).idle(); // the page clears its fields once shown
        Button getCode = (Button) page.findViewById(R.id.bncheck);
        View update = page.findViewById(R.id.bn_update);

        // the code: phone checks, then 1019 (registered phones only), then the countdown
        assertEquals("请输入手机号", clickForToast(getCode));
        // Ten digits, one short of eleven, gives the format error.
        type(R.id.et_tel, "1380000000");
        assertEquals("手机号格式错误", clickForToast(getCode));
        type(R.id.et_tel, "13900000009");
        assertEquals("该手机号未注册", clickForToast(getCode));
        type(R.id.et_tel, "13800000002");
        assertEquals("验证码发送成功", clickForToast(getCode));
        // Seeing 59 and then 58 shows that the countdown ticks while the button stays disabled.
        waitForButton(getCode, "59秒后获取", false);
        waitForButton(getCode, "58秒后获取", false);

        // the reset: checks in their order, each stopping before the next
        type(R.id.et_tel, "");
        assertEquals("请输入密码", clickForToast(update));
        type(R.id.passwdText, "12345");
        assertEquals("密码长度至少为六位", clickForToast(update));
        type(R.id.passwdText, "123456");
        assertEquals("两次输入的密码不一致", clickForToast(update));
        type(R.id.repasswdText, "123456");
        assertEquals("请输入手机号", clickForToast(update));
        type(R.id.et_tel, "2380000000");
        assertEquals("手机号格式错误", clickForToast(update));
        type(R.id.et_tel, "13800000002");
        assertEquals("请输入验证码", clickForToast(update));
        String code = StandInServer.smsCode("13800000002");
        // The wrong code is chosen so it never equals the issued one: 000001 if the server issued
        // 000000, and 000000 otherwise.
        type(R.id.checkText, code.equals("000000") ? "000001" : "000000");
        assertEquals("验证码错误", clickForToast(update));
        assertFalse(page.isFinishing());
        type(R.id.checkText, code);
        assertEquals("密码修改成功", clickForToast(update));
        assertTrue(page.isFinishing());

        // A password other than the new one is refused, and the new one logs in as this phone.
        assertEquals("手机号或密码错误", LoginTest.logIn(login, "13800000002", "222222"));
        assertEquals("登录成功", LoginTest.logIn(login, "13800000002", "123456"));
        assertEquals("13800000002", Constant.getLoginName());
        // the countdown's Timer outlives the page: stop it, so that it posts into no later test
        ((MySettingFragment) page.getFragmentManager().findFragmentById(R.id.card_common_content)).smsSendReloadTimer.cancel();
    }
}
